/*
 * Keeps an ordered list of splat layers and builds each one from a mask, its edge size and a tile
 * id. appendLayer sets the index to the list size at append time, so an index matches its list
 * position only until a layer is removed.
 */
package it.beltevo.jupiter.tools;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class SplatLayerDataList implements Serializable{

    private LinkedList<SplatLayerData> layers=new LinkedList<SplatLayerData>();

    public void appendLayer(ByteBuffer mask, int maskSize, String tileTextureUid) {
        SplatLayerData data=new SplatLayerData();
        data.setMaskData(mask);
        data.setEdgeSize(maskSize);
        data.setLayerIndex(layers.size());
        data.setTileImageUid(tileTextureUid);
        layers.add(data);
    }

    public SplatLayerData getSplatLayerData(int index) {
        return layers.get(index);
    }

    public SplatLayerData getDataForTile(String tileUid) {
        // Linear search that returns the first layer whose tile id equals tileUid, or null if no
        // layer matches.
        for (SplatLayerData d: layers) if (d.getTileImageUid().equals(tileUid)) return d;
        return null;
    }

    public int getSplatLayerDataCount() {
        return layers.size();
    }

    public void removeSplatLayerData(int index) {
        layers.remove(index);
    }

    public void removeSplatLayerData(SplatLayerData d) {
        layers.remove(d);
    }

}
