/*
 * Shows a series of labelled components one at a time, with back and forward arrow buttons on
 * either side and the current label as a titled border. The constructor reads its arguments as
 * pairs of component and label. It adds each component as a CardLayout card under its label, and
 * the order of the labels in the list is the paging order. Button clicks pass through one listener
 * to showPreviousComponent or showNextComponent. These move currentIndex, switch the buttons on or
 * off, and then call showComponent to flip the card and update the border and tooltips.
 */
package it.beltevo.jupiter.uicomponents;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class PageScreen {

    private static final ImageIcon LEFT_ARROW = new ImageIcon(PageScreen.class.getResource("icons/1leftarrow.png"));
    private static final ImageIcon RIGHT_ARROW = new ImageIcon(PageScreen.class.getResource("icons/1rightarrow.png"));

    /**
     * The arguments must alternate component and label, for example (panelA, "A", panelB, "B"). An
     * odd number of arguments makes data[i+1] run past the end of the array.
     */
    public static PageScreen newInstance(Object... interleavedJComponentStringData) {
        return new PageScreen(interleavedJComponentStringData);
    }

    private JButton back = new JButton(LEFT_ARROW);
    private JButton forw = new JButton(RIGHT_ARROW);
    private CardLayout screenLayout = new CardLayout();
    private JPanel screen = new JPanel(screenLayout);
    private JPanel container = new JPanel(new BorderLayout(4, 4));
    /**
     * Each label here is also its card's CardLayout key, so the index into this list picks the
     * card to show.
     */
    private LinkedList<String> componentNames = new LinkedList<String>();
    private int currentIndex = 0;

    protected PageScreen(Object... data) {
        for (int i = 0; i < data.length; i += 2) {
            JComponent component = (JComponent) data[i];
            String label = (String) data[i+1];
            componentNames.add(label);
            screen.add(component, label);
            
            // CardLayout shows the first card added, so the first label becomes the starting
            // title. The second label becomes the forward tooltip.
            if (i==0) container.setBorder(new TitledBorder(label));
            else if (i==2) forw.setToolTipText(label);
        }
        back.setEnabled(false);
        // Forward is enabled only when there are two or more pages. With one page or none, both
        // buttons stay disabled.
        forw.setEnabled(componentNames.size() > 1);
        forw.setPreferredSize(new Dimension(24, 24));
        back.setPreferredSize(new Dimension(24, 24));
        
        container.add(back, BorderLayout.WEST);
        container.add(screen, BorderLayout.CENTER);
        container.add(forw, BorderLayout.EAST);
        
        back.setEnabled(false);
        back.addActionListener(actionListener);
        forw.addActionListener(actionListener);
    }

    public JComponent getComponent() {
        return container;
    }

    private final ActionListener actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == back) showPreviousComponent();
            else if (e.getSource() == forw) showNextComponent();
        }
    };

    
    /**
     * Example with pages A, B and C at index 1: B's card is shown, B is the title, the back
     * tooltip reads A and the forward tooltip reads C. At either end, the tooltip for that side is
     * cleared.
     */
    private void showComponent(int index) {
        String name = componentNames.get(index);
        screenLayout.show(screen, name);
        container.setBorder(new TitledBorder(name));
        if (index > 0) back.setToolTipText(componentNames.get(index-1));
        else back.setToolTipText(null);
        if (index < componentNames.size()-1) forw.setToolTipText(componentNames.get(index+1));
        else forw.setToolTipText(null);
    }
    
    /**
     * There is no lower-bound check here. Only the disabled back button at index 0 stops
     * currentIndex from reaching -1, and at -1 componentNames.get would throw.
     */
    public void showPreviousComponent() {
        currentIndex--;
        forw.setEnabled(true);
        if (currentIndex==0) back.setEnabled(false);
        showComponent(currentIndex);
    }
    
    public void showNextComponent() {
        currentIndex++;
        back.setEnabled(true);
        // With three pages, moving from index 1 to 2 reaches size-1, which turns forward off.
        if (currentIndex==componentNames.size()-1) forw.setEnabled(false);
        showComponent(currentIndex);
    }
}
