/*
 * Wraps a device Uri and asks FileManager for its mime type, a File or a path, returning null for
 * a null Uri except in getPath.
 */
package ph.raltafen.raltaFen.Models;

import android.content.Context;
import android.net.Uri;

import ph.raltafen.raltaFen.Models.Managers.FileManager;

public class AndroidFile extends Model {

    public Uri uri;
    public String path;


    public AndroidFile(Uri uri){
        this.uri = uri;
    }

    public String getMimeType(){
        if(uri != null) {
            // The File is built from the Uri's string form only to feed the mime lookup.
            java.io.File file = new java.io.File(uri.toString());
            return FileManager.getMimeType(file);
        }
        return null;
    }

    public java.io.File getFile(Context context){
        if(uri != null) {
            return FileManager.getFile(context, uri);
        }
        return null;
    }

    public String getPath(Context context){
        // Unlike the other getters, the Uri is passed on with no null check.
        return FileManager.getPath(context, uri);
    }
}
