package unnamed;

/** Element made of bytes. */
public interface ByteElement {
}
