/*
 * Builds an ImageTiledLayer for Tianditu WMTS imagery by describing the tiling scheme in code
 * rather than reading it from the service. createLayer assembles levels of detail, the tile
 * origin, the spatial reference and the full extent into a TileInfo. It then passes that TileInfo,
 * with the URL prefix, to TianDiTuLayer, which fetches each tile on demand.
 */
package com.hj.arcgisComponent.tianditu;

import com.esri.arcgisruntime.arcgisservices.LevelOfDetail;
import com.esri.arcgisruntime.arcgisservices.TileInfo;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.layers.ImageTiledLayer;

import java.util.ArrayList;

public class TDTLayer {



    /**
     * 创建图层
     *
     * @return ImageTiledLayer
     */
    public static ImageTiledLayer createLayer() {
        // Each level halves the previous resolution and scale, for example 0.703125 followed by
        // 0.3515625; the runtime chooses tiles from the level, resolution and scale given here.
        ArrayList<LevelOfDetail> list = new ArrayList<>();
        list.add(new LevelOfDetail(1, 0.703125, 2.9549759305875003E08));
        list.add(new LevelOfDetail(2, 0.3515625, 1.4774879652937502E08));
        list.add(new LevelOfDetail(3, 0.17578125, 7.387439826468751E07));
        list.add(new LevelOfDetail(4, 0.087890625, 3.6937199132343754E07));
        list.add(new LevelOfDetail(5, 0.0439453125, 1.8468599566171877E07));
        list.add(new LevelOfDetail(6, 0.02197265625, 9.234299783085939E06));
        list.add(new LevelOfDetail(7, 0.010986328125, 4.617149891542969E06));
        list.add(new LevelOfDetail(8, 0.0054931640625, 2.3085749457714846E06));
        list.add(new LevelOfDetail(9, 0.00274658203125, 1.1542874728857423E06));
        list.add(new LevelOfDetail(10, 0.001373291015625, 577143.7364428712));
        list.add(new LevelOfDetail(11, 0.0006866455078125, 288571.8682214356));
        list.add(new LevelOfDetail(12, 0.00034332275390625, 144285.9341107178));
        list.add(new LevelOfDetail(13, 0.000171661376953125, 72142.9670553589));
        list.add(new LevelOfDetail(14, 0.0000858306884765625, 36071.48352767945));
        list.add(new LevelOfDetail(15, 0.00004291534423828125, 18035.741763839724));
        list.add(new LevelOfDetail(16, 0.000021457672119140625, 9017.870881919862));
        list.add(new LevelOfDetail(17, 0.000010728836059570312, 4508.935440959931));
        list.add(new LevelOfDetail(18, 0.000005364418029785156, 2254.4677204799655));
        list.add(new LevelOfDetail(19, 0.000002682209014892578, 1127.2338602399827));
        list.add(new LevelOfDetail(20, 0.000001341104507446289, 563.6169301199914));
        TileInfo.ImageFormat imageFormat = TileInfo.ImageFormat.MIXED;
        // The resolutions above are degrees per pixel, so the tiles are in CGCS2000 longitude and
        // latitude (wkid 4490), TianDiTu's "c" tile matrix set, with the origin at (-180, 90).
        Point origin = new Point(-180, 90, SpatialReference.create(4490));
        SpatialReference spatialReference = SpatialReference.create(4490);
        // Uses 96 dpi and 256 by 256 pixel tiles, together with the levels, origin and spatial
        // reference built above.
        TileInfo mTileInfo = new TileInfo(96, imageFormat, list, origin, spatialReference, 256, 256);

        // Full extent in the same spatial reference, giving the bounds the layer reports.
        Envelope fullExtent = new Envelope(-180, -90, 180, 90, SpatialReference.create(4490));


        //瓦片服务地址前缀，行列号和级别在取瓦片时拼接
        String templateURL = "http://t0.tianditu.gov.cn/img_c/wmts?tk=YOUR_TIANDITU_KEY&SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=c&FORMAT=tiles&";

        // The prefix is stored unchanged; getTile appends the matrix, column and row for each
        // request.
        return new TianDiTuLayer(templateURL, mTileInfo, fullExtent);
    }

}
