/*
 * Fetches map tiles over HTTP for the ArcGIS runtime, which calls getTile for each TileKey it
 * needs. Each URL is the stored prefix plus the level, column and row. The response body becomes
 * the tile's bytes through readInputStream, and any failure yields null for that tile.
 */
package com.hj.arcgisComponent.tianditu;

import android.util.Log;

import com.esri.arcgisruntime.arcgisservices.TileInfo;
import com.esri.arcgisruntime.data.TileKey;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.layers.ImageTiledLayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TianDiTuLayer extends ImageTiledLayer {


    /**
     * URL prefix supplied by TDTLayer, holding the service key and the fixed WMTS parameters.
     */
    private String preTemplateURL;
    private TileInfo tileInfo;
    private Envelope fullExtent;


    /**
     * Protected, so only code in this package, such as TDTLayer, builds it; the tile info and
     * extent go straight to ImageTiledLayer.
     */
    protected TianDiTuLayer(String template, TileInfo tileInfo, Envelope fullExtent) {
        super(tileInfo, fullExtent);
        this.preTemplateURL = template;
    }


    @Override
    protected byte[] getTile(TileKey tileKey) {
        int level = tileKey.getLevel();
        int col = tileKey.getColumn();
        int row = tileKey.getRow();
        // For example, level 5, column 26 and row 12 append
        // "&t=vt&TILEMATRIX=5&TILECOL=26&TILEROW=12".
        String url = this.preTemplateURL + "&t=vt&TILEMATRIX=" + level + "&TILECOL=" + col + "&TILEROW=" + row;
        // 地址中含有服务密钥，日志只记录瓦片行列号
        Log.w("getTile", "getTile: TILEMATRIX=" + level + "&TILECOL=" + col + "&TILEROW=" + row);
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            URL tileUrl = new URL(url);

            conn = (HttpURLConnection) tileUrl.openConnection();
            conn.setRequestMethod("GET");
            // Sets a five-second limit on opening the connection.
            conn.setConnectTimeout(1000 * 5);

            // 文件流
            inputStream = conn.getInputStream();
            // 文件转字节数组
            return readInputStream(inputStream);
        } catch (Exception e) {
            // Any failure, including an HTTP error status that makes getInputStream throw, prints
            // the stack trace and returns null for that tile.
            e.printStackTrace();
            return null;
        } finally {
            // Releases the connection on every path, a failed read included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 文件转换为字节数组
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        // Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes arrive as
        // 1024, 1024 and 452. The input stream is closed here, but only when every read succeeds.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        outStream.flush();
        return outStream.toByteArray();
    }

}
