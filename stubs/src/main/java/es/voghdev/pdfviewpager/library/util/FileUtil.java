// Stands in for the FileUtil helper of the pdfviewpager library (es.voghdev.pdfviewpager).
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * The part of the URL after its last slash, e.g. "https://host/files/a.pdf" gives "a.pdf".
     * A query string is kept, so both the download and the adapter use the same name.
     */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
