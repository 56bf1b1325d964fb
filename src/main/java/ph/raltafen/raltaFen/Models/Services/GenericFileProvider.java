package ph.raltafen.raltaFen.Models.Services;

import androidx.core.content.FileProvider;

/**
 * Generic {@link FileProvider}.
 */
public class GenericFileProvider extends FileProvider {
}
