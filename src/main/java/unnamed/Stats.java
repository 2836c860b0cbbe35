package unnamed;

/** Counts the image downloads and their bytes. */
public class Stats {
    public int downloadCount;
    public long totalDownloadSize;

    public synchronized void dispatchDownloadFinished(long size) {
        downloadCount++;
        totalDownloadSize += size;
    }
}
