package com.solsatra.android2d.igp;

/**
 * Interfaz utilizada para notificar el estado de una descarga asincronica con {@link FileDownloadTask}
 */
public interface DownloadStatusListener {
    /**
     * Se llamara a este metodo cuando se tenga el resultado de una descarga iniciada previamente con {@link FileDownloadTask}
     *
     * @param result Resultado de la descarga, puede ser {@link FileDownloadTask#STATUS_OK} (descarga correcta),
     *               {@link FileDownloadTask#STATUS_NO_SPACE} (no hay espacio suficiente para guardar el archivo)
     *               o un codigo de error si la descarga fallo.
     */
    void onStatus(int result);
}
