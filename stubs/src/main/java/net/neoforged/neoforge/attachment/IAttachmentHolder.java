// Stand-in for net.neoforged.neoforge.attachment.IAttachmentHolder (NeoForge): plain, written from the mod's calls.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
    /** The attached value; absent values are created from the type's default and attached. */
    <T> T getData(AttachmentType<T> type);

    /** Attaches the value and answers the previous one (or null). */
    <T> T setData(AttachmentType<T> type, T data);
}
