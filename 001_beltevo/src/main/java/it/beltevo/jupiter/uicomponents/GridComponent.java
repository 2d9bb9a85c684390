/*
 * Draws a rows-by-columns grid of square cells into an off-screen image and paints that image on
 * each repaint, so cell colours persist between paints. Cells are addressed either by pixel point
 * or by column and row index, and fills stay one pixel inside the black grid lines. A numeric
 * colour seeds a Random, so the same number always maps to the same colour, and zero maps to
 * white.
 */
package it.beltevo.jupiter.uicomponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.swing.JComponent;

public class GridComponent extends JComponent {
	private BufferedImage buffer;
	private int width, height;
	private int cellSize;
	private int rowCount;
	private int colCount;
	
	public static GridComponent newInstance(int rowCount,int colCount, int cellSize) {
		return new GridComponent(cellSize, rowCount, colCount);
	}
	
	private Random random = new Random();
	
	protected GridComponent(int cellSize, int rowCount, int colCount) {
		this.cellSize = cellSize;
		this.rowCount = rowCount;
		this.colCount = colCount;
		// With cellSize 10, 3 rows and 4 columns, the grid is 40 by 30 pixels; the preferred size
		// and the buffer add one pixel so the last grid lines at x 40 and y 30 are visible.
		width = colCount*cellSize;
		height = rowCount*cellSize;
		restoreBuffer();
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(width+1,height+1);
	}
	
	public int getRowAt(Point p) {
		// floorDiv keeps negative coordinates negative, so any point outside the grid returns -1.
		int y = Math.floorDiv(p.y, cellSize);
		if(y<0||y>=rowCount) y = -1;
		return y;
	}

	
	public int getColumnAt(Point p) {
		int x = Math.floorDiv(p.x, cellSize);
		if(x<0 || x>=colCount) x = -1;
		return x;
	}

    public void paintCell(Point p, Number color) {
    	random.setSeed(color.longValue());
    	paintCell(p, color.intValue()==0 ? Color.WHITE : new Color(random.nextInt()));
    }
    
    public void paintCell(int x, int y, Number color) {
    	random.setSeed(color.longValue());
		Graphics g = buffer.getGraphics();
		g.setColor(color.intValue()==0 ? Color.WHITE : new Color(random.nextInt()));
		// For column 2, row 0 and cellSize 10 this fills 9 by 9 pixels from (21,1), leaving the
		// grid lines intact.
		g.fillRect(x*cellSize+1, y*cellSize+1, cellSize-1, cellSize-1);
		repaint();
    }
    
	public void paintCell(Point p, Color c) {
		Graphics g = buffer.getGraphics();
		g.setColor(c);
		int row = p.y/cellSize;
		int col = p.x/cellSize;
		g.fillRect(col*cellSize+1, row*cellSize+1, cellSize-1, cellSize-1);	
		repaint();
	}
	
	public void clearCell(Point p) {
		Graphics g = buffer.getGraphics();
		g.setColor(Color.WHITE);
		int row = p.y/cellSize;
		int col = p.x/cellSize;
		g.fillRect(col*cellSize+1, row*cellSize+1, cellSize-1, cellSize-1);	
		repaint();

	}
	
	
	private void restoreBuffer() {
		buffer = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().
        createCompatibleImage(width+1,height+1);
		Graphics g = buffer.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		for(int x=0; x<=colCount;x++)
			g.drawLine(cellSize*x, 0, cellSize*x, height);
		for(int y=0; y<=rowCount;y++)
			g.drawLine(0, y*cellSize, width, y*cellSize);
	}
	
	protected void paintComponent(Graphics g) {
		g.drawImage(buffer, 0, 0, null);
	}

}
