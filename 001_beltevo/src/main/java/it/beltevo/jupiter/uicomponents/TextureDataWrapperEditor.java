/*
 * Edits one texture unit: an image, picked by dropping an image archive entry on a preview, plus
 * every Texture setting in its own titled row. The editor fields are built by their own
 * initializers through add, which titles each one, hooks it to the shared jumper listener and
 * appends a grid row; the constructor then adds the preview and closes the grid. set loads a
 * TextureDataWrapper with events off, get assembles a new one, and any sub-editor change or image
 * drop publishes a complete wrapper through the private fireEvent.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.image.Texture;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveDataFlavor;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Editor for one texture unit: the image, dropped from the image archive, and every texture
 * property. Any change fires one event carrying a fresh TextureDataWrapper.
 */
public class TextureDataWrapperEditor extends BasicEditor {

    /**
     * The archive supplies the preview's image bytes for each uid that set or a drop provides.
     */
    public static TextureDataWrapperEditor newInstance(ImageArchiveModule archive) {
        return new TextureDataWrapperEditor(archive);
    }

    private ImageArchiveModule archive;
    /**
     * Archive uid of the shown image, or null for none; get copies it into the wrapper unchanged.
     */
    private String imageLocation;
    private JLabel preview = new JLabel();
    /**
     * grid and jumper are declared above the editor fields because Java runs field initializers in
     * textual order and each editor initializer calls add, which uses both; declared below, they
     * would still be null there.
     */
    private GridBagPanel grid = new GridBagPanel().weight(1.0, 0.0).fillHorizontal();

    /**
     * Turns any sub-editor event into one full-form event, ignoring the sub-editor's own payload.
     */
    private DataEventListener jumper = new DataEventListener() {
        public void dataEventPerformed(DataEvent e) {
            // This is the private no-argument overload, which rebuilds the whole wrapper.
            fireEvent();
        }
    };

    // The editors below are built in this order by their initializers, one grid row each.
    private EnumEditor<Texture.Type> type = add("Type", EnumEditor.newInstance(Texture.Type.values()));
    private EnumEditor<Texture.ApplyMode> apply = add("Apply Mode", EnumEditor.newInstance(Texture.ApplyMode.values()));
    private EnumEditor<Texture.MinificationFilter> minificationFilter = add("Minification Filter", EnumEditor.newInstance(Texture.MinificationFilter.values()));
    private EnumEditor<Texture.MagnificationFilter> magnificationFilter = add("Magnification Filter", EnumEditor.newInstance(Texture.MagnificationFilter.values()));
    /**
     * Starts at 0 within 0 to 1, stepping by 0.1, by the argument order AngleEditor uses.
     */
    private FloatEditor anisotropicFilterPercent = add("Anisotropic Filter Percent", FloatEditor.newInstance(0f, 0f, 1f, 0.1f));
    private EnumEditor<Texture.WrapMode> wrapS = add("Wrap S", EnumEditor.newInstance(Texture.WrapMode.values()));
    private EnumEditor<Texture.WrapMode> wrapT = add("Wrap T", EnumEditor.newInstance(Texture.WrapMode.values()));
    private EnumEditor<Texture.WrapMode> wrapR = add("Wrap R", EnumEditor.newInstance(Texture.WrapMode.values()));
    /**
     * Holds translation, rotation and scale, with the rotation shown in degrees.
     */
    private TransformEditor transform = add("Transform", TransformEditor.newInstance());
    private EnumEditor<Texture.EnvironmentalMapMode> environmentalMapMode = add("Environmental Map Mode", EnumEditor.newInstance(Texture.EnvironmentalMapMode.values()));
    private EnumEditor<Texture.RenderToTextureType> rttSource = add("RTT Source", EnumEditor.newInstance(Texture.RenderToTextureType.values()));
    private ColorRGBAEditor blendColor = add("Blend Color", ColorRGBAEditor.newInstance());
    private BooleanEditor hasBorder = add("Has Border", BooleanEditor.newInstance());
    private ColorRGBAEditor borderColor = add("Border Color", ColorRGBAEditor.newInstance());
    private EnumEditor<Texture.CombinerFunctionRGB> combineFuncRGB = add("Combine Function RGB", EnumEditor.newInstance(Texture.CombinerFunctionRGB.values()));
    private EnumEditor<Texture.CombinerSource> combineSrc0RGB = add("Combine Source 0 RGB", EnumEditor.newInstance(Texture.CombinerSource.values()));
    private EnumEditor<Texture.CombinerSource> combineSrc1RGB = add("Combine Source 1 RGB", EnumEditor.newInstance(Texture.CombinerSource.values()));
    private EnumEditor<Texture.CombinerSource> combineSrc2RGB = add("Combine Source 2 RGB", EnumEditor.newInstance(Texture.CombinerSource.values()));
    private EnumEditor<Texture.CombinerOperandRGB> combineOp0RGB = add("Combine Operand 0 RGB", EnumEditor.newInstance(Texture.CombinerOperandRGB.values()));
    private EnumEditor<Texture.CombinerOperandRGB> combineOp1RGB = add("Combine Operand 1 RGB", EnumEditor.newInstance(Texture.CombinerOperandRGB.values()));
    private EnumEditor<Texture.CombinerOperandRGB> combineOp2RGB = add("Combine Operand 2 RGB", EnumEditor.newInstance(Texture.CombinerOperandRGB.values()));
    private EnumEditor<Texture.CombinerScale> combineScaleRGB = add("Combine Scale RGB", EnumEditor.newInstance(Texture.CombinerScale.values()));
    private EnumEditor<Texture.CombinerFunctionAlpha> combineFuncAlpha = add("Combine Function Alpha", EnumEditor.newInstance(Texture.CombinerFunctionAlpha.values()));
    private EnumEditor<Texture.CombinerSource> combineSrc0Alpha = add("Combine Source 0 Alpha", EnumEditor.newInstance(Texture.CombinerSource.values()));
    private EnumEditor<Texture.CombinerSource> combineSrc1Alpha = add("Combine Source 1 Alpha", EnumEditor.newInstance(Texture.CombinerSource.values()));
    private EnumEditor<Texture.CombinerSource> combineSrc2Alpha = add("Combine Source 2 Alpha", EnumEditor.newInstance(Texture.CombinerSource.values()));
    private EnumEditor<Texture.CombinerOperandAlpha> combineOp0Alpha = add("Combine Operand 0 Alpha", EnumEditor.newInstance(Texture.CombinerOperandAlpha.values()));
    private EnumEditor<Texture.CombinerOperandAlpha> combineOp1Alpha = add("Combine Operand 1 Alpha", EnumEditor.newInstance(Texture.CombinerOperandAlpha.values()));
    private EnumEditor<Texture.CombinerOperandAlpha> combineOp2Alpha = add("Combine Operand 2 Alpha", EnumEditor.newInstance(Texture.CombinerOperandAlpha.values()));
    private EnumEditor<Texture.CombinerScale> combineScaleAlpha = add("Combine Scale Alpha", EnumEditor.newInstance(Texture.CombinerScale.values()));
    private EnumEditor<Texture.DepthTextureCompareMode> depthCompareMode = add("Depth Compare Mode", EnumEditor.newInstance(Texture.DepthTextureCompareMode.values()));
    private EnumEditor<Texture.DepthTextureCompareFunc> depthCompareFunc = add("Depth Compare Function", EnumEditor.newInstance(Texture.DepthTextureCompareFunc.values()));
    private EnumEditor<Texture.DepthTextureMode> depthMode = add("Depth Mode", EnumEditor.newInstance(Texture.DepthTextureMode.values()));

    protected TextureDataWrapperEditor(ImageArchiveModule archive) {
        this.archive = archive;
        // A JLabel is not opaque by default, so setOpaque(true) is what makes the black 80 by 80
        // area paint while no image is set.
        preview.setPreferredSize(new Dimension(80, 80));
        preview.setBackground(Color.BLACK);
        preview.setOpaque(true);
        // The preview is the drop target; only transfers offering ImageArchiveDataFlavor are
        // taken, and other drops return without a call on the event.
        new DropTarget(preview, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent e) {
                if (e.isDataFlavorSupported(ImageArchiveDataFlavor.INSTANCE)) {
                    // ACTION_LINK suits the transfer because the image stays in the archive and
                    // only its uid is kept here.
                    e.acceptDrop(DnDConstants.ACTION_LINK);
                    // The dropped ImageArchiveImage is reduced to its uid, and setImage also
                    // redraws the preview from the archive.
                    setImage(Utils.getTransferData(ImageArchiveImage.class, e.getTransferable(),
                            ImageArchiveDataFlavor.INSTANCE).getUid());
                    e.dropComplete(true);
                    // This fires after dropComplete and outside any disableEvents block, so the
                    // drop reaches listeners with the new imageLocation.
                    fireEvent();
                }
            }
        });
        // The glue row below the editors keeps them packed at the top; the image preview, a drop
        // target like TextureViewer's, takes row 0.
        grid.closeVertical();
        // fillNone and zero weight keep the preview at its preferred 80 by 80 instead of
        // stretching across the column; cell(0, 0) puts it above the editor rows.
        grid.fillNone().weight(0.0, 0.0).cell(0, 0).add(preview);
        editorComponent = grid.getComponent();
    }

    /**
     * Called from field initializers, so it runs before the constructor body; it returns the
     * editor it was given, typed as passed, so each field keeps its concrete editor type.
     */
    private <T extends BasicEditor> T add(String title, T editor) {
        editor.getComponent().setBorder(new TitledBorder(title));
        editor.addDataEventListener(jumper);
        // Rows follow the order of the field declarations.
        grid.nextRow().add(editor.getComponent());
        return editor;
    }

    /**
     * The image location is the archive uid of the image; the preview is read from the archive.
     */
    private void setImage(String uid) {
        // A null uid clears the icon; otherwise the archive image's bytes go to
        // Utils.imageFromBytes with 80 and 80, the preview's size.
        imageLocation = uid;
        preview.setIcon(uid == null ? null
                : new ImageIcon(Utils.imageFromBytes(archive.getImage(uid).getData(), 80, 80)));
    }

    @Override
    public void set(Object textureDataWrapper) {
        // An argument that is not a TextureDataWrapper throws ClassCastException before events are
        // disabled.
        TextureDataWrapper data = (TextureDataWrapper) textureDataWrapper;
        // With events off, the dozens of sub-editor updates below publish nothing; enableEvents at
        // the end turns publishing back on for user edits.
        disableEvents();
        // setImage fires no event itself, so only the sub-editor sets need the suppression.
        setImage(data.getImageLocation());
        type.set(data.getType());
        apply.set(data.getApply());
        minificationFilter.set(data.getMinificationFilter());
        magnificationFilter.set(data.getMagnificationFilter());
        anisotropicFilterPercent.set(data.getAnisotropicFilterPercent());
        wrapS.set(data.getWrapS());
        wrapT.set(data.getWrapT());
        wrapR.set(data.getWrapR());
        // The wrapper's rotation goes to the transform editor as it is; get converts the edited
        // degrees back into a Quaternion.
        transform.setTranslation(data.getTranslation());
        transform.setRotation(data.getRotation());
        transform.setScale(data.getScale());
        environmentalMapMode.set(data.getEnvironmentalMapMode());
        rttSource.set(data.getRttSource());
        blendColor.set(data.getBlendColor());
        hasBorder.set(data.getHasBorder());
        borderColor.set(data.getBorderColor());
        combineFuncRGB.set(data.getCombineFuncRGB());
        combineSrc0RGB.set(data.getCombineSrc0RGB());
        combineSrc1RGB.set(data.getCombineSrc1RGB());
        combineSrc2RGB.set(data.getCombineSrc2RGB());
        combineOp0RGB.set(data.getCombineOp0RGB());
        combineOp1RGB.set(data.getCombineOp1RGB());
        combineOp2RGB.set(data.getCombineOp2RGB());
        combineScaleRGB.set(data.getCombineScaleRGB());
        combineFuncAlpha.set(data.getCombineFuncAlpha());
        combineSrc0Alpha.set(data.getCombineSrc0Alpha());
        combineSrc1Alpha.set(data.getCombineSrc1Alpha());
        combineSrc2Alpha.set(data.getCombineSrc2Alpha());
        combineOp0Alpha.set(data.getCombineOp0Alpha());
        combineOp1Alpha.set(data.getCombineOp1Alpha());
        combineOp2Alpha.set(data.getCombineOp2Alpha());
        combineScaleAlpha.set(data.getCombineScaleAlpha());
        depthCompareMode.set(data.getDepthCompareMode());
        depthCompareFunc.set(data.getDepthCompareFunc());
        depthMode.set(data.getDepthMode());
        enableEvents();
    }

    @Override
    public TextureDataWrapper get() {
        // Builds a new wrapper on each call from the current imageLocation and sub-editor values,
        // mirroring set field by field.
        TextureDataWrapper data = TextureDataWrapper.newInstance();
        data.setImageLocation(imageLocation);
        data.setType(type.get());
        data.setApply(apply.get());
        data.setMinificationFilter(minificationFilter.get());
        data.setMagnificationFilter(magnificationFilter.get());
        data.setAnisotropicFilterPercent(anisotropicFilterPercent.get());
        data.setWrapS(wrapS.get());
        data.setWrapT(wrapT.get());
        data.setWrapR(wrapR.get());
        // Translation and scale pass through unchanged; only the rotation needs converting.
        data.setTranslation(transform.getTranslation());
        // The transform editor shows the rotation in degrees.
        Vector3f angles = transform.getRotation().multLocal(FastMath.DEG_TO_RAD);
        // multLocal scales the vector in place by DEG_TO_RAD, so editor angles (0, 90, 0) become
        // about (0, 1.5708, 0) radians, and fromAngles builds the Quaternion from x, y and z in
        // that order.
        data.setRotation(new Quaternion().fromAngles(angles.x, angles.y, angles.z));
        data.setScale(transform.getScale());
        data.setEnvironmentalMapMode(environmentalMapMode.get());
        data.setRttSource(rttSource.get());
        data.setBlendColor(blendColor.get());
        data.setHasBorder(hasBorder.get());
        data.setBorderColor(borderColor.get());
        data.setCombineFuncRGB(combineFuncRGB.get());
        data.setCombineSrc0RGB(combineSrc0RGB.get());
        data.setCombineSrc1RGB(combineSrc1RGB.get());
        data.setCombineSrc2RGB(combineSrc2RGB.get());
        data.setCombineOp0RGB(combineOp0RGB.get());
        data.setCombineOp1RGB(combineOp1RGB.get());
        data.setCombineOp2RGB(combineOp2RGB.get());
        data.setCombineScaleRGB(combineScaleRGB.get());
        data.setCombineFuncAlpha(combineFuncAlpha.get());
        data.setCombineSrc0Alpha(combineSrc0Alpha.get());
        data.setCombineSrc1Alpha(combineSrc1Alpha.get());
        data.setCombineSrc2Alpha(combineSrc2Alpha.get());
        data.setCombineOp0Alpha(combineOp0Alpha.get());
        data.setCombineOp1Alpha(combineOp1Alpha.get());
        data.setCombineOp2Alpha(combineOp2Alpha.get());
        data.setCombineScaleAlpha(combineScaleAlpha.get());
        data.setDepthCompareMode(depthCompareMode.get());
        data.setDepthCompareFunc(depthCompareFunc.get());
        data.setDepthMode(depthMode.get());
        return data;
    }

    private void fireEvent() {
        DataEvent e = DataEvent.newInstance();
        // The key is the wrapper class and the value is a full wrapper from get.
        e.set(TextureDataWrapper.class, get());
        // Passes the event to BasicEditor's fireEvent, which drops it while events are disabled.
        fireEvent(e);
    }
}
