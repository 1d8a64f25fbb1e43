package component;

/**
 * Marks the import and export sheets.
 */
public interface ImportExportConstants {
}
