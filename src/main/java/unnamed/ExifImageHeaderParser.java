/*
 * Serves as a Glide image header parser that only reports EXIF orientation, read through
 * ExifInterface from an input stream. Both type lookups return UNKNOWN, and the ByteBuffer
 * orientation lookup always returns UNKNOWN_ORIENTATION.
 */
package unnamed;

import android.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class ExifImageHeaderParser implements ImageHeaderParser {

    @Override
    public ImageHeaderParser.ImageType getType(ByteBuffer buffer) throws IOException {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @Override
    public ImageHeaderParser.ImageType getType(InputStream stream) throws IOException {
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    @Override
    public int getOrientation(InputStream stream, ArrayPool pool) throws IOException {
        ExifInterface exifInterface = new ExifInterface(stream);
        // A missing tag defaults to 1, the normal orientation, so only an explicit 0 reaches the
        // -1 branch below.
        int i = exifInterface.getAttributeInt("Orientation", 1);

        // An undefined EXIF orientation (0) is reported as unknown (-1)
        return i != 0 ? i : -1;
    }

    @Override
    public int getOrientation(ByteBuffer buffer, ArrayPool pool) throws IOException {
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }
}
