/*
 * Loads a PDF off the UI thread. doInBackground creates the document from the source, opens the
 * page at pageIndex and records its width and height. It returns any Throwable instead of throwing
 * it. onPostExecute then sends that error to the view's loadError, or, unless onCancelled has set
 * the flag, sends the document and page size to loadComplete.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.source.DocumentSource;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

public class PdfLoadTask extends AsyncTask<Void, Void, Throwable> {
    public DocumentSource source;
    public int pageIndex;
    public PDFView pdfView;
    public String password;
    public PdfiumCore pdfiumCore;
    /**
     * Written in doInBackground and read in onPostExecute; null until createDocument succeeds.
     */
    public PdfDocument document;
    public Context context;
    /**
     * Width and height of the opened page as PdfiumCore reports them; each stays 0 if loading
     * fails before it is assigned.
     */
    public int pageWidth;
    public int pageHeight;
    /**
     * Set only by onCancelled; it guards only the success callback.
     */
    public boolean cancelled;

    public PdfLoadTask(DocumentSource source, String password, PDFView pdfView, PdfiumCore pdfiumCore, int pageIndex) {
        this.source = source;
        this.pageIndex = pageIndex;
        this.cancelled = false;
        this.pdfView = pdfView;
        this.password = password;
        this.pdfiumCore = pdfiumCore;
        // The context is captured here, so doInBackground reads this field rather than the view.
        this.context = pdfView.getContext();
    }

    @Override
    public Throwable doInBackground(Void... params) {
        try {
            document = source.createDocument(context, pdfiumCore, password);
            pdfiumCore.openPage(document, pageIndex);
            pageWidth = pdfiumCore.getPageWidth(document, pageIndex);
            pageHeight = pdfiumCore.getPageHeight(document, pageIndex);
            return null;
        } catch (Throwable t) {
            return t;
        }
    }

    @Override
    public void onPostExecute(Throwable t) {
        // Errors reach loadError before the cancelled check.
        if (t != null) {
            pdfView.loadError(t);
            return;
        }
        if (!cancelled) {
            pdfView.loadComplete(document, pageWidth, pageHeight);
        }
    }

    @Override
    public void onCancelled() {
        cancelled = true;
    }
}
