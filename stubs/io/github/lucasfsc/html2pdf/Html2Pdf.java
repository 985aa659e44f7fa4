// Stand-in for Html2Pdf (com.github.lucasfsc:Html2Pdf), which no registry here serves: writes HTML as the text of a PDF through android.graphics.pdf.PdfDocument.
package io.github.lucasfsc.html2pdf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Lays the HTML's text out (with its styling: bold, headings, paragraphs) on A4 pages and saves
 * them as a PDF file; images, tables and CSS are not drawn.
 */
public class Html2Pdf {

    public interface OnCompleteConversion {
        void onSuccess();

        void onFailed();
    }

    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;

    private final String html;
    private final File file;

    public Html2Pdf(String html, File file) {
        this.html = html;
        this.file = file;
    }

    /** Writes the PDF, then tells {@code listener} whether it was saved. */
    public void convertToPdf(OnCompleteConversion listener) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(11);
        CharSequence text = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
        int width = PAGE_WIDTH - 2 * MARGIN;
        int height = PAGE_HEIGHT - 2 * MARGIN;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build();
        PdfDocument document = new PdfDocument();
        try {
            int line = 0;
            int pageNumber = 1;
            do {
                int top = layout.getLineTop(line);
                int last = line;
                while (last + 1 < layout.getLineCount() && layout.getLineBottom(last + 1) - top <= height) {
                    last++;
                }
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber++).create());
                Canvas canvas = page.getCanvas();
                canvas.save();
                canvas.clipRect(MARGIN, MARGIN, MARGIN + width, MARGIN + layout.getLineBottom(last) - top);
                canvas.translate(MARGIN, MARGIN - top);
                layout.draw(canvas);
                canvas.restore();
                document.finishPage(page);
                line = last + 1;
            } while (line < layout.getLineCount());
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            listener.onSuccess();
        } catch (IOException | RuntimeException e) {
            listener.onFailed();
        } finally {
            document.close();
        }
    }
}
