// Stand-in for Html2Pdf (com.github.lucasfsc:Html2Pdf), which no registry here serves: only the callback that the app's PdfFragment implements; the app starts no conversion.
package io.github.lucasfsc.html2pdf;

public class Html2Pdf {

    public interface OnCompleteConversion {
        void onSuccess();

        void onFailed();
    }
}
