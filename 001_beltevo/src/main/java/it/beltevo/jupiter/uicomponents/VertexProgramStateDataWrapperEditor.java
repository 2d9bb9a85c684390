/*
 * Swing editor for a vertex program render state, made of an enabled toggle, a label that accepts
 * a dropped vertex program, and a 100-by-5 table of numeric parameters. get() builds a fresh
 * wrapper from the current widgets. A table edit, a toggle change or an accepted drop each fires a
 * DataEvent that carries that snapshot. set() loads a wrapper between disableEvents and
 * enableEvents, so filling the table cell by cell runs inside that pair. The program string is
 * held only in the program field, which set() or a drop fills.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.datawrappers.renderstates.VertexProgramStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.basic.vertexprogramarchive.VertexProgramData;
import it.beltevo.jupiter.modules.basic.vertexprogramarchive.VertexProgramDataFlavor;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VertexProgramStateDataWrapperEditor extends BasicEditor
{

  public static VertexProgramStateDataWrapperEditor newInstance()
  {
    return new VertexProgramStateDataWrapperEditor();
  }

  private JLabel codeLabel = new JLabel("", JLabel.CENTER);

  private BooleanEditor enabled = BooleanEditor.newInstance();

  /**
   * Set by set() or by a successful drop on codeLabel, and copied as-is into every wrapper that
   * get() builds.
   */
  private String program;

  /**
   * 100 rows by 5 columns: each column is one parameter, with row 0 holding its index and rows 1
   * to 99 holding up to 99 values.
   */
  private DefaultTableModel parameters = new DefaultTableModel(100, 5);

  /**
   * Every column reports Float, so the table edits and renders numbers, and parseParameterTable
   * can cast edited cells to Number.
   */
  private JTable paramTable = new JTable(parameters)
  {
    @Override
    public Class<?> getColumnClass(int column)
    {
      return Float.class;
    }
  };

  protected VertexProgramStateDataWrapperEditor()
  {
    // Fixed 50-pixel columns with auto-resize off keep each column at a set width instead of
    // stretching to the table's width.
    TableColumnModel tcm = paramTable.getColumnModel();
    for (int i = 0; i < tcm.getColumnCount(); i++)
    {
      TableColumn c = tcm.getColumn(i);
      c.setPreferredWidth(50);
      c.setMaxWidth(50);
      c.setMinWidth(50);
      c.setWidth(50);
    }
    paramTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Every cell change fires a full snapshot, including each setValueAt that loadParameterTable
    // makes, which is why set() wraps its loading in disableEvents.
    parameters.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        DataEvent event = DataEvent.newInstance();
        event.set(VertexProgramStateDataWrapper.class, get());
        fireEvent(event);
      }
    });
    enabled.addDataEventListener(new DataEventListener()
    {
      public void dataEventPerformed(DataEvent e)
      {
        enabledDataEventPerformed(e);
      }
    });
    JPanel tableContainer = new JPanel(new GridLayout(1, 1));
    tableContainer.setBorder(new TitledBorder("Parameters"));
    tableContainer.add(new JScrollPane(paramTable));
    tableContainer.setPreferredSize(new Dimension(250, 250));
    codeLabel.setPreferredSize(new Dimension(64, 64));
    JPanel codeContainer = new JPanel(new GridLayout(1, 1));
    codeContainer.add(codeLabel);
    codeContainer.setBorder(new TitledBorder("Vertex Program"));
    GridBagPanel grid = new GridBagPanel();
    grid.fillHorizontal();
    grid.cell(0, 0).insets(2, 2, 2, 2).add("Enabled:");
    grid.cell(1, 0).add(enabled.getComponent());
    grid.cell(0, 1).weight(1, 0).span(2, 1).add(codeContainer);
    grid.cell(0, 2).add(tableContainer);
    grid.closeVertical();
    // Besides set(), a drop on the code label is the only way this editor changes the program.
    new DropTarget(codeLabel, new DropTargetAdapter()
    {
      @Override
      public void drop(DropTargetDropEvent dtde)
      {
        codeLabelDrop(dtde);
      }
    });
    editorComponent = grid.getComponent();
  }

  /**
   * Reads the table column by column: the first row holds the parameter
   * index, the rows below hold its values up to the first empty cell.
   */
  private Map<Integer, float[]> parseParameterTable()
  {
    Map<Integer, float[]> data = new HashMap<Integer, float[]>();
    for (int i = 0; i < parameters.getColumnCount(); i++)
    {
      Number value = (Number) parameters.getValueAt(0, i);
      if (value != null)
      {
        // The buffer has room for every row below the index row and is cut at the first empty
        // cell; for example index 3 with values 0.5, 1.0 and then an empty cell is trimmed at j ==
        // 2, giving 3 -> {0.5, 1.0}.
        float[] buffer = new float[parameters.getRowCount() - 1];
        for (int j = 0; j < buffer.length; j++)
        {
          Number n = (Number) parameters.getValueAt(j + 1, i);
          if (n == null)
          {
            buffer = Arrays.copyOfRange(buffer, 0, j);
            break;
          }
          else
            buffer[j] = n.floatValue();
        }
        // intValue truncates, so an index of 2.7 is stored as 2, and when two columns share an
        // index the later column's values win.
        data.put(value.intValue(), buffer);
      }
    }
    return data;
  }

  /**
   * Clears every cell first, then writes one map entry per column in the map's iteration order;
   * entries past the fifth column and values past row 99 are dropped, and a null map leaves the
   * table empty.
   */
  private void loadParameterTable(Map<Integer, float[]> params)
  {
    for (int i = 0; i < parameters.getRowCount(); i++)
      for (int j = 0; j < parameters.getColumnCount(); j++)
        parameters.setValueAt(null, i, j);
    if (params == null)
      return;
    int column = 0;
    for (Map.Entry<Integer, float[]> entry : params.entrySet())
    {
      if (column >= parameters.getColumnCount())
        break;
      parameters.setValueAt(entry.getKey(), 0, column);
      float[] values = entry.getValue();
      for (int j = 0; j < values.length && j + 1 < parameters.getRowCount(); j++)
        parameters.setValueAt(values[j], j + 1, column);
      column++;
    }
  }

  private void codeLabelDrop(DropTargetDropEvent e)
  {
    // Drops that don't offer VertexProgramDataFlavor are ignored; matching drops are accepted as
    // links.
    if (e.isDataFlavorSupported(VertexProgramDataFlavor.FLAVOR))
    {
      e.acceptDrop(DnDConstants.ACTION_LINK);
      Transferable t = e.getTransferable();
      VertexProgramData data = null;
      try
      {
        data = (VertexProgramData) t.getTransferData(VertexProgramDataFlavor.FLAVOR);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        e.dropComplete(false);
        return;
      }
      // The drop succeeds only when data arrived; a null result ends it unsuccessfully and leaves
      // the current program and label unchanged.
      e.dropComplete(data != null);
      if (data != null)
      {
        program = data.getProgram();
        codeLabel.setText(data.getLabel());
        DataEvent de = DataEvent.newInstance();
        de.set(VertexProgramStateDataWrapper.class, get());
        fireEvent(de);
      }
    }
  }

  private void enabledDataEventPerformed(DataEvent e)
  {
    DataEvent event = DataEvent.newInstance();
    event.set(VertexProgramStateDataWrapper.class, get());
    fireEvent(event);
  }

  @Override
  public void set(Object value)
  {
    // value must be a non-null VertexProgramStateDataWrapper, or the cast or the first getter
    // throws.
    disableEvents();
    VertexProgramStateDataWrapper data = (VertexProgramStateDataWrapper) value;
    enabled.set(data.getEnabled());
    program = data.getProgram();
    loadParameterTable(data.getParameters());
    enableEvents();
  }

  @Override
  public VertexProgramStateDataWrapper get()
  {
    // Each call builds a new wrapper and parses a new parameter map from the table.
    VertexProgramStateDataWrapper data = VertexProgramStateDataWrapper.newInstance();
    data.setEnabled(enabled.get());
    data.setProgram(program);
    Map<Integer, float[]> params = parseParameterTable();
    data.setParameters(params);
    return data;
  }
}
