// Stand-in for net.minecraft.world.entity.player.Player (Minecraft): plain, written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public float bob, oBob;
    protected FoodData foodData = new FoodData();
    private boolean creative;
    /** Stand-in records of what the player was shown and awarded, for tests. */
    public final List<DisplayedMessage> displayedMessages = new ArrayList<>();
    public final Map<Stat<?>, Integer> awardedStats = new HashMap<>();

    public record DisplayedMessage(Component message, boolean overlay) {}

    public Player(Level level, UUID id, String name) {
        super(EntityType.PLAYER, level);
        this.uuid = id;
        this.name = name;
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        containerMenu = inventoryMenu;
    }

    public String getScoreboardName() { return name; }
    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }

    // --- game mode (stand-in setters; the host reads it from the game mode / abilities)
    public boolean isCreative() { return creative; }
    /** No spectator mode here. */
    public boolean isSpectator() { return false; }
    public void setCreative(boolean creative) { this.creative = creative; }
    public boolean hasInfiniteMaterials() { return creative; }
    public double blockInteractionRange() { return creative ? 5.0 : 4.5; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    // --- hands live in the inventory: the selected hotbar slot and the offhand slot
    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.items[Inventory.SLOT_OFFHAND];
    }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else inventory.setItem(Inventory.SLOT_OFFHAND, stack);
    }

    @Nullable public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // No pickup delay, thrower or throw motion is set here, and includeThrowerName is ignored,
        // whereas Minecraft's Player gives the dropped item a pickup delay and a velocity.
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        level().addFreshEntity(e);
        return e;
    }

    public void displayClientMessage(Component message, boolean overlay) { displayedMessages.add(new DisplayedMessage(message, overlay)); }
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) { awardedStats.merge(stat, amount, Integer::sum); }

    @Override public float getEyeHeight() { return getPose() == Pose.CROUCHING ? 1.27f : 1.62f; }

    /** A right click on an entity: EntityInteract (cancelled: its result), then the entity's own interact. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        // A PASS from the entity ends here, whereas Minecraft's Player then falls back to the held
        // item's interactLivingEntity for living targets.
        return target.interact(this, hand);
    }

    /** A sneaking rider wants to get off. */
    protected boolean wantsToStopRiding() { return isShiftKeyDown(); }

    /** Posts PlayerTickEvent.Pre/Post around the tick; a sneaking rider dismounts; the pose follows sneaking. */
    @Override public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        if (!level().isClientSide() && isPassenger() && wantsToStopRiding()) {
            stopRiding();
            setShiftKeyDown(false);
        }
        super.tick();
        // Only sneaking decides the pose here, whereas Minecraft's Player also picks swimming,
        // gliding and sleeping poses and checks that the pose fits.
        setPose(isShiftKeyDown() ? Pose.CROUCHING : Pose.STANDING);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
