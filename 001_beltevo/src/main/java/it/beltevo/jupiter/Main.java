/*
 * Starts the application: on the Swing event thread it applies the look-and-feel skin and shows a
 * splash window, then hands off to a background thread that builds the Application, registers an
 * implementation class name for each module interface and starts it. Once start returns, the
 * splash is disposed back on the event thread. Doing the registration and startup off the event
 * thread leaves that thread free to paint the splash window meanwhile; the window reaches the
 * worker through an AtomicReference set before the worker starts.
 */
package it.beltevo.jupiter;

import it.beltevo.jupiter.framework.Application;
import it.beltevo.jupiter.modules.AudioSystemModule;
import it.beltevo.jupiter.modules.BoxControllerModule;
import it.beltevo.jupiter.modules.ClipboardModule;
import it.beltevo.jupiter.modules.DatabaseModule;
import it.beltevo.jupiter.modules.Exporter;
import it.beltevo.jupiter.modules.GLSLShaderArchive;
import it.beltevo.jupiter.modules.IOModule;
import it.beltevo.jupiter.modules.ImageArchiveModule;
import it.beltevo.jupiter.modules.LightEditorModule;
import it.beltevo.jupiter.modules.LookAndFeelModule;
import it.beltevo.jupiter.modules.MainWindowModule;
import it.beltevo.jupiter.modules.Minimap;
import it.beltevo.jupiter.modules.ModelArchiveManager;
import it.beltevo.jupiter.modules.NodeController;
import it.beltevo.jupiter.modules.QuadController;
import it.beltevo.jupiter.modules.RenderStateArchive;
import it.beltevo.jupiter.modules.RenderStateFactory;
import it.beltevo.jupiter.modules.SavableBuilderModule;
import it.beltevo.jupiter.modules.SceneGraphModule;
import it.beltevo.jupiter.modules.SceneGraphViewer;
import it.beltevo.jupiter.modules.ScriptManagerModule;
import it.beltevo.jupiter.modules.SpatialControllerModule;
import it.beltevo.jupiter.modules.ToolBarModule;
import it.beltevo.jupiter.modules.ToolManagerModule;
import it.beltevo.jupiter.modules.UndoRedoModule;
import it.beltevo.jupiter.modules.UtilitiesModule;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.Color;
import java.awt.EventQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;

import org.jvnet.substance.SubstanceLookAndFeel;
import org.jvnet.substance.skin.RavenGraphiteGlassSkin;

public class Main {

  /** The running program, once startProgram has made it. */
  static volatile Application application;

  public static void main(String[] args) {
    // These must be set before any frame or dialog is created, since they only affect windows made
    // afterwards.
    JFrame.setDefaultLookAndFeelDecorated(true);
    JDialog.setDefaultLookAndFeelDecorated(true);
    // Popups become heavyweight windows, so menus are not hidden behind any heavyweight component
    // they overlap.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    final AtomicReference<JWindow> splashScreen =
            new AtomicReference<JWindow>(null);
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        SubstanceLookAndFeel.setSkin(new RavenGraphiteGlassSkin());
        JLabel label = new JLabel(Utils.loadIcon("beltevo.PNG"));
        label.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        JWindow window = new JWindow();
        window.add(label);
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
        splashScreen.set(window);
        // A plain thread, not the event thread, so module loading does not block painting of the
        // splash; it starts only after the window has been stored, so get sees it.
        new Thread() {

          @Override
          public void run() {
            startProgram(splashScreen.get());
          }
        }.start();
      }
    };
    EventQueue.invokeLater(runnable);
  }

  private static void startProgram(final JWindow splashScreen) {
    // Assigned before any module is registered, so another thread reading the field may see the
    // application before start has returned.
    application = Application.newInstance();
    // Each call pairs a module interface with the fully qualified name of the class that
    // implements it; every registration comes before start.
    application.register(Exporter.class, "it.beltevo.jupiter.modules.basic.ExporterImpl");
    application.register(IOModule.class, "it.beltevo.jupiter.modules.basic.IOModuleImpl");
    application.register(ClipboardModule.class, "it.beltevo.jupiter.modules.basic.ClipboardModuleImpl");
    application.register(RenderStateFactory.class, "it.beltevo.jupiter.modules.basic.RenderStateFactoryImpl");
    application.register(DatabaseModule.class, "it.beltevo.jupiter.modules.basic.DatabaseModuleImpl");
    application.register(UtilitiesModule.class, "it.beltevo.jupiter.modules.basic.UtilitiesModuleImpl");
    application.register(SceneGraphModule.class, "it.beltevo.jupiter.modules.basic.ShadowPassGraphModule");
    application.register(SavableBuilderModule.class, "it.beltevo.jupiter.modules.basic.SavableBuilderModuleImpl");
    application.register(BoxControllerModule.class, "it.beltevo.jupiter.modules.basic.BoxControllerModuleImpl");
    application.register(UndoRedoModule.class, "it.beltevo.jupiter.modules.basic.UndoRedoModuleImpl");
    application.register(ToolManagerModule.class, "it.beltevo.jupiter.modules.basic.ToolManagerModuleImpl");
    application.register(MainWindowModule.class, "it.beltevo.jupiter.modules.basic.MainWindowModuleImpl");
    application.register(AudioSystemModule.class, "it.beltevo.jupiter.modules.basic.AudioSystemModuleImpl");
    application.register(ToolBarModule.class, "it.beltevo.jupiter.modules.basic.ToolBarModuleImpl");
    application.register(LookAndFeelModule.class, "it.beltevo.jupiter.modules.basic.LookAndFeelModuleImpl");
    application.register(ImageArchiveModule.class, "it.beltevo.jupiter.modules.basic.ImageArchiveModuleImpl");
    application.register(ModelArchiveManager.class, "it.beltevo.jupiter.modules.basic.ModelArchiveManagerImpl");
    application.register(SpatialControllerModule.class, "it.beltevo.jupiter.modules.basic.SpatialControllerModuleImpl");
    application.register(SceneGraphViewer.class, "it.beltevo.jupiter.modules.basic.SceneGraphViewerImpl");
    application.register(LightEditorModule.class, "it.beltevo.jupiter.modules.basic.LightEditorModuleImpl");
    application.register(GLSLShaderArchive.class, "it.beltevo.jupiter.modules.basic.GLSLShaderArchiveImpl");
    application.register(RenderStateArchive.class, "it.beltevo.jupiter.modules.basic.RenderStateArchiveImpl");
    application.register(ScriptManagerModule.class, "it.beltevo.jupiter.modules.basic.ScriptManagerModuleImpl");
    application.register(NodeController.class, "it.beltevo.jupiter.modules.basic.NodeControllerModule");
    application.register(Minimap.class, "it.beltevo.jupiter.modules.basic.MinimapImpl");
    application.register(QuadController.class, "it.beltevo.jupiter.modules.basic.QuadControllerImpl");


    // The splash stays up until this call returns.
    application.start();
    Runnable runnable = new Runnable() {

      @Override
      public void run() {
        // Disposal is posted to the event thread because Swing windows must be touched only there.
        splashScreen.dispose();
      }
    };
    EventQueue.invokeLater(runnable);
  }
}
