package unnamed;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.UnitModelLoader;

import java.io.InputStream;

/**
 * A {@link ModelLoader} that turns resource ids into android.resource {@link Uri}s and hands
 * them to a {@link Uri} loader.
 *
 * @param <Data> The type of data returned by this loader.
 */
public class ResourceLoader<Data> implements ModelLoader<Integer, Data> {
  /**
   * Log tag; warnings are written only when loggable for it.
   */
  private static final String TAG = "ResourceLoader";
  public final ModelLoader<Uri, Data> uriLoader;
  public final Resources resources;

  /**
   * @param resources Used to convert the resource id to a {@link Uri}.
   * @param uriLoader A {@link ModelLoader} to load the {@link Uri}.
   */
  public ResourceLoader(Resources resources, ModelLoader<Uri, Data> uriLoader) {
    this.resources = resources;
    this.uriLoader = uriLoader;
  }

  @Override
  public ModelLoader.LoadData<Data> buildLoadData(Integer resourceId, int width, int height,
                                                 Options options) {
    Uri uri = toResourceUri(resourceId);
    // An id that cannot be resolved gives null instead of load data.
    return uri != null ? uriLoader.buildLoadData(uri, width, height, options) : null;
  }

  public final Uri toResourceUri(Integer resourceId) {
    Uri uri = null;
    try {
      uri =
          Uri.parse("android.resource"
              + "://"
              +resources.getResourcePackageName(resourceId)
              + '/'
              + resources.getResourceTypeName(resourceId)
              + '/'
              + resources.getResourceEntryName(resourceId));
    } catch (Resources.NotFoundException e) {
      if (Log.isLoggable(TAG, Log.WARN)) {
        Log.w(TAG, "Received invalid resource id: " + resourceId, e);
      }
    }

    return uri;
  }

  @Override
  public boolean handles(Integer model) {
    // Accepts every Integer; an invalid id only shows up in buildLoadData, which then returns
    // null.
    return true;
  }

  /** Factory for producing Uris from Integer resource ids. */
  public static class UriFactory implements ModelLoaderFactory<Integer, Uri> {
    public final Resources resources;

    public UriFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, Uri> build(MultiModelLoaderFactory multiFactory) {
      // Ignores multiFactory and pairs with UnitModelLoader for the Uri side.
      return new ResourceLoader<Uri>(resources, UnitModelLoader.getInstance());
    }
  }

  /** Factory for producing InputStreams from Integer resource ids. */
  public static class StreamFactory implements ModelLoaderFactory<Integer, InputStream> {
    public final Resources resources;

    public StreamFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // The Uri-to-InputStream loader comes from multiFactory, so whichever loader is registered
      // for that pair does the actual reading.
      return new ResourceLoader<>(resources, multiFactory.build(Uri.class, InputStream.class));
    }
  }

  /** Factory for producing FileDescriptors from Integer resource ids. */
  public static class ParcelFileDescriptorFactory
      implements ModelLoaderFactory<Integer, ParcelFileDescriptor> {
    public final Resources resources;

    public ParcelFileDescriptorFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, ParcelFileDescriptor> build(
        MultiModelLoaderFactory multiFactory) {
      return new ResourceLoader<>(
          resources, multiFactory.build(Uri.class, ParcelFileDescriptor.class));
    }
  }

  /**
   * Factory for producing AssetFileDescriptors from Integer resource ids.
   */
  public static final class AssetFileDescriptorFactory
      implements ModelLoaderFactory<Integer, AssetFileDescriptor> {
    public final Resources resources;

    public AssetFileDescriptorFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, AssetFileDescriptor> build(MultiModelLoaderFactory
        multiFactory) {
      return new ResourceLoader<>(
          resources, multiFactory.build(Uri.class, AssetFileDescriptor.class));
    }

  }
}
