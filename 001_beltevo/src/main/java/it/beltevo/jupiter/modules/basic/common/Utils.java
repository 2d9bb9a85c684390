/*
 * Static helpers for jME and Swing code: PNG encoding and decoding, image loading from /resources,
 * conversion of URI-list drops into file lists, Spatial user data, number formats, small Swing
 * wrappers and texture-splatting render states. No mutable state is shared, and the two icons load
 * once at class initialisation. uriListToJavaFileList relies on uriListToFiles, and
 * createSplatTextureState relies on addAlphaSplat.
 */
package it.beltevo.jupiter.modules.basic.common;

import com.jme.image.Image;
import com.jme.image.Texture;
import com.jme.image.Texture2D;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Spatial;
import com.jme.scene.state.BlendState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.modules.basic.UtilitiesModuleImpl;
import it.beltevo.jupiter.spatials.SpatialInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class Utils {

    /**
     * Loaded when Utils is first initialised, so /resources/drop.png and drag.png must be on the
     * classpath before any Utils method runs.
     */
    public static final ImageIcon DROP_ICON = new ImageIcon(Utils.class.getResource("/resources/drop.png"));
    public static final ImageIcon DRAG_ICON = new ImageIcon(Utils.class.getResource("/resources/drag.png"));

    /**
     * Quaternion.toAngles fills the array, and its three values are copied in order into the x, y
     * and z of a new vector.
     */
    public static final Vector3f getEulerRotation(Spatial spatial) {
        float[] euler = new float[3];
        Quaternion rot = spatial.getLocalRotation();
        rot.toAngles(euler);
        return new Vector3f(euler[0], euler[1], euler[2]);
    }

    /**
     * Point.move sets the point's coordinates outright, so an 800x600 parent and a 200x100 dialog
     * place the dialog at (300, 250). getLocationOnScreen requires the parent to be showing.
     */
    public static final void center(JDialog dialog, Frame parent) {
        Point loc = parent.getLocationOnScreen();
        loc.move(
                (parent.getWidth() - dialog.getWidth()) / 2,
                (parent.getHeight() - dialog.getHeight()) / 2);
        dialog.setLocation(loc);
    }

    /**
     * Shares the 'info' user-data key with getSpatialInfo, which casts whatever is stored there
     * back to SpatialInfo.
     */
    public static final void setSpatialInfo(Spatial spatial, SpatialInfo info) {
        spatial.setUserData("info", info);
    }

    public static final byte[] toPngBytes(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return out.toByteArray();
    }

    /**
     * Scaling happens only when both sizes are given; with either one null, the decoded image is
     * returned as is. The ARGB copy is stretched to exactly newWidth by newHeight, so a 200x100
     * source drawn at 50x50 loses its aspect ratio.
     */
    public static final BufferedImage imageFromBytes(
            byte[] data, Integer newWidth, Integer newHeight) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (newWidth == null || newHeight == null) {
                return image;
            }
            BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
            newImage.getGraphics().drawImage(image, 0, 0, newWidth, newHeight, null);
            return newImage;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Any failure, including a ClassCastException when the data is not of the given type, is
     * printed and returns null.
     */
    public static final <T> T getTransferData(Class<T> type, Transferable carrier, DataFlavor flavor) {
        try {
            return type.cast(carrier.getTransferData(flavor));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * fileName includes its extension, unlike loadPNGIcon in UtilitiesModuleImpl, which appends
     * '.png'.
     */
    public static BufferedImage loadImage(String fileName) {
        try {
            return ImageIO.read(Utils.class.getResource("/resources/" + fileName));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static ImageIcon loadIcon(String fileName) {
        return new ImageIcon(Utils.class.getResource("/resources/" + fileName));
    }

    public static SpatialInfo getSpatialInfo(Spatial spatial) {
        return (SpatialInfo) spatial.getUserData("info");
    }

    /**
     * htmlTip is a fragment that gets wrapped in html tags here, so callers pass only the body
     * text.
     */
    public static JComponent newDropHint(String htmlTip, Color color, int swingConstantsAlignment) {
        JLabel label = new JLabel(DROP_ICON);
        label.setHorizontalAlignment(swingConstantsAlignment);
        label.setToolTipText("<html>" + htmlTip + "</html>");
        return label;
    }

    public static JComponent newDragHint(String htmlTip, Color color, int swingConstantsAlignment) {
        JLabel label = new JLabel(DRAG_ICON);
        label.setHorizontalAlignment(swingConstantsAlignment);
        label.setToolTipText("<html>" + htmlTip + "</html>");
        return label;
    }

    /**
     * Cuts at the last dot only when the first dot is not the leading character: 'a.tar.gz' gives
     * 'a.tar', while '.profile' and '.a.b' come back whole.
     */
    public static String getFileNameNoExt(File file) {
        String name = file.getName();
        if (name.indexOf('.') > 0) {
            return name.substring(0, name.lastIndexOf('.'));
        }
        return name;
    }

    /**
     * Returns null when the resource cannot be opened and empty text when it is empty, so callers
     * can tell the two cases apart. Scanner keeps read errors from its source rather than throwing
     * them.
     */
    public static String readFully(URL textResource) {
        Scanner in = null;
        try {
            in = new Scanner(textResource.openStream());
            // \Z matches only at end of input, so next() returns the whole stream as one token; an
            // empty resource has no token and reads as empty text.
            in.useDelimiter("\\Z");
            return in.hasNext() ? in.next() : "";
        } catch (IOException ex) {
            Logger.getLogger(UtilitiesModuleImpl.class.getName())
                    .log(
                    Level.WARNING, textResource + " cannot be read.");
            return null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * A transferable that already offers javaFileListFlavor is returned unchanged. Otherwise its
     * URI-list text is read and converted once, here, and the returned wrapper serves that fixed
     * list; a failure to read the text is rethrown unchecked.
     */
    public static Transferable uriListToJavaFileList(Transferable fileTransferable) {
        if (fileTransferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            return fileTransferable;
        }
        String text;
        try {
            text = (String) fileTransferable.getTransferData(URIListDataFlavor.INSTANCE);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        final List<File> filesList = uriListToFiles(text);
        return new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                return filesList;
            }
        };
    }

    /**
     * Each line is parsed as a URI and mapped to a File. Any line that is not an absolute file
     * URI, including a blank line, is logged and skipped, so the list keeps input order but may be
     * shorter than the input or empty.
     */
    public static List<File> uriListToFiles(String uriList) {
        ArrayList<File> files = new ArrayList<File>();
        Scanner in = new Scanner(uriList);
        while (in.hasNextLine()) {
            String uri = in.nextLine();
            try {
                File file = new File(new URI(uri));
                files.add(file);
            } catch (Exception ex) {
                DebugPrinter.print("DebugPrinter ", uri + " is not mappable to java.io.File");
            }
        }
        return files;
    }

    /**
     * Works in float, so fractional sizes survive: size 13 at 50 percent becomes 6.5, and a
     * percentage over 100 enlarges the font.
     */
    public static void reduceFont(Component component, int newSizePercent) {
        Font font = component.getFont();
        float size = font.getSize();
        size = size * newSizePercent / 100;
        component.setFont(font.deriveFont(size));
    }

    /**
     * US symbols fix the decimal separator to '.' whatever the default locale, though the pattern
     * itself still comes from the default locale.
     */
    public static DecimalFormat getDotDecimalFormat() {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        return format;
    }

    /**
     * With no fraction digits, values round by DecimalFormat's default half-even mode, so 2.5
     * formats as '2' and 3.5 as '4'.
     */
    public static DecimalFormat getIntegerFormat() {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        format.setMaximumFractionDigits(0);
        format.setMinimumFractionDigits(0);
        return format;
    }

    /**
     * GridLayout(1,1) stretches the child to fill the panel, whereas the overload below uses
     * FlowLayout and keeps the child at its preferred size, aligned by flowAlign. A null title
     * leaves either panel without a border.
     */
    public static JComponent wrap(JComponent child, String title) {
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.add(child);
        if (title != null) {
            panel.setBorder(new TitledBorder(title));
        }
        return panel;
    }

    public static JComponent wrap(JComponent child, String title, int flowAlign) {
        JPanel panel = new JPanel(new FlowLayout(flowAlign));
        panel.add(child);
        if (title != null) {
            panel.setBorder(new TitledBorder(title));
        }
        return panel;
    }

    /**
     * Needs a DisplaySystem whose renderer already exists. The color texture goes into unit 0 and
     * is scaled by 90 in both directions with Repeat wrapping, so it tiles; imageUid is recorded
     * as its image location.
     */
    public static TextureState createSplatTextureState(String imageUid, BufferedImage image, int layerIndex, Image alpha) {
        TextureState textureState = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
        Texture colorTexture = TextureManager.loadTexture(
                image,
                Texture.MinificationFilter.Trilinear,
                Texture.MagnificationFilter.Bilinear, false);
        colorTexture.setImageLocation(imageUid);
        colorTexture.setWrap(Texture.WrapMode.Repeat);
        colorTexture.setApply(Texture.ApplyMode.Modulate);
        colorTexture.setScale(new Vector3f(90,90,1));
        textureState.setTexture(colorTexture, 0);
        if (alpha != null)
        addAlphaSplat(textureState, layerIndex, alpha);
        return textureState;
    }

    private static void addAlphaSplat(TextureState textureState, int layerIndex, Image alpha) {
        Texture alphaTexture = new Texture2D();
        alphaTexture.setMinificationFilter(Texture.MinificationFilter.Trilinear);
        alphaTexture.setMagnificationFilter(Texture.MagnificationFilter.Bilinear);
        alphaTexture.setImage(alpha);
        alphaTexture.setWrap(Texture.WrapMode.Repeat);
        alphaTexture.setApply(Texture.ApplyMode.Combine);
        alphaTexture.setCombineFuncRGB(Texture.CombinerFunctionRGB.Replace);
        alphaTexture.setCombineSrc0RGB(Texture.CombinerSource.Previous);
        alphaTexture.setCombineOp0RGB(Texture.CombinerOperandRGB.SourceColor);
        alphaTexture.setCombineFuncAlpha(Texture.CombinerFunctionAlpha.Replace);
        alphaTexture.setImageLocation("PassLayer" + layerIndex);
        // Takes the next free unit, which is unit 1 after createSplatTextureState has filled unit
        // 0. Combine with Replace passes the previous unit's color through, and the location is
        // named by layer, so layer 2 becomes 'PassLayer2'.
        textureState.setTexture(alphaTexture, textureState.getNumberOfSetTextures());
    }

    /**
     * Standard alpha blending computes source*alpha + destination*(1-alpha), so alpha 0.25 keeps
     * 75% of what lies below. The GreaterThan test drops fragments whose alpha does not exceed the
     * state's reference value.
     */
    private static BlendState createSplatBlendState() {
        BlendState blendState = DisplaySystem.getDisplaySystem().getRenderer().createBlendState();
        blendState.setBlendEnabled(true);
        blendState.setSourceFunction(BlendState.SourceFunction.SourceAlpha);
        blendState.setDestinationFunction(BlendState.DestinationFunction.OneMinusSourceAlpha);
        blendState.setTestEnabled(true);
        blendState.setTestFunction(BlendState.TestFunction.GreaterThan);
        blendState.setEnabled(true);
        return blendState;
    }
}
