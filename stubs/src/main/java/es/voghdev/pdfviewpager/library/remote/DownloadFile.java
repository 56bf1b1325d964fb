// Stands in for the DownloadFile interface of the pdfviewpager library (es.voghdev.pdfviewpager).
package es.voghdev.pdfviewpager.library.remote;

/**
 * Fetches a remote file into a local path and reports back through a Listener.
 */
public interface DownloadFile {

    void download(String url, String destinationPath);

    /**
     * All three callbacks run on the main thread.
     */
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        /**
         * progress is the number of bytes written so far, total the announced length, or -1 when
         * the server sends none.
         */
        void onProgressUpdate(int progress, int total);
    }
}
