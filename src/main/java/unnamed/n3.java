package unnamed;

/** Describes one primitive array type to an array pool. */
public interface n3<T> {
    String getTag();

    int getArrayLength(T array);

    T newArray(int length);

    int getElementSizeInBytes();
}
