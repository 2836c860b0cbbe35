/*
 * Stand-in for com.shockwave.pdfium.PdfiumCore of pdfium-android 1.9.2 (com.github.mhiew), whose native part (libjniPdfium)
 * cannot load on the JVM. Plain stand-in for the renderer: it opens the document's bytes, checks the PDF header, reads
 * its pages (/Type /Page objects and their /MediaBox) so android-pdf-viewer's PDFView lays them out; rendering draws
 * nothing. Only the members PDFView calls.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import com.shockwave.pdfium.util.Size;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page[^s].*?/MediaBox\\s*\\[\\s*[-\\d.]+\\s+[-\\d.]+\\s+([-\\d.]+)\\s+([-\\d.]+)", Pattern.DOTALL);
    private static final Map<PdfDocument, List<Size>> PAGES = Collections.synchronizedMap(new WeakHashMap<>());

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            PdfDocument document = newDocument(in.readAllBytes(), password);
            document.parcelFileDescriptor = fd;
            return document;
        }
    }

    /**
     * The password is ignored, unlike PdfiumCore, which needs it to open an encrypted document;
     * only the header is checked here.
     */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        List<Size> pages = new ArrayList<>();
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            pages.add(new Size((int) Double.parseDouble(m.group(1)), (int) Double.parseDouble(m.group(2))));
        }
        PdfDocument document = new PdfDocument();
        document.mNativeDocPtr = System.identityHashCode(document);
        PAGES.put(document, pages);
        return document;
    }

    public int getPageCount(PdfDocument doc) {
        return PAGES.get(doc).size();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.mNativePagesPtr.put(pageIndex, (long) pageIndex + 1);
        return pageIndex + 1;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return PAGES.get(doc).get(index);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
    }

    public void closeDocument(PdfDocument doc) {
        PAGES.remove(doc);
        doc.mNativePagesPtr.clear();
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    /**
     * Always empty here, unlike PdfiumCore, which returns the document's bookmarks.
     */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    /**
     * Always empty here, unlike PdfiumCore, which returns the page's links.
     */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /**
     * Returns the coordinates unchanged, unlike PdfiumCore, which maps page coordinates to device
     * coordinates.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotate, RectF coords) {
        return new RectF(coords);
    }
}
