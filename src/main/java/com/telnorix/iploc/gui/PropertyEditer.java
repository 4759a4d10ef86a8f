/*
 * Opens a modal dialog over the main frame for viewing and changing configuration properties one
 * at a time. A spinner steps through every property name, and the text field shows the stored
 * value of the name currently selected. The change button writes the field's text back under that
 * name. Because the modal dialog is shown at the end of the constructor, the constructor returns
 * only after the dialog closes.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.GenericDialog;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertyEditer extends GenericDialog {
    public PropertyEditer() {
        super(GlopexMain.getInstance().getFrame(), ConfigManager.getInstance().getString("glopex.gui.properties"), true);
        Container cp = getContentPane();
        cp.setLayout(new FlowLayout());
        cp.add(new JLabel(ConfigManager.getInstance().getString("glopex.gui.properties")));
        ArrayList names = new ArrayList();
        for (Enumeration e = ConfigManager.getInstance().getProperties().propertyNames(); e.hasMoreElements(); ) {
            names.add(e.nextElement());
        }
        // The spinner walks the property names in their enumeration order; an empty property set
        // makes names.get(0) below throw.
        final SpinnerListModel model = new SpinnerListModel(names);
        final JSpinner sp = new JSpinner(model);
        cp.add(sp);
        final JTextField valueF = new JTextField(ConfigManager.getInstance().getProperty(names.get(0).toString()), 20);
        cp.add(valueF);
        
        
        JButton bn = new JButton(ConfigManager.getInstance().getString("glopex.gui.change"));
        cp.add(bn);
        bn.addActionListener( new ActionListener() {
             public void actionPerformed(ActionEvent ae) {
                 // The key comes from the spinner's current value, so the typed text is stored
                 // under whichever name is showing at the moment of the click.
                 String key = (String) model.getValue();
                 ConfigManager.getInstance().setProperty(key, valueF.getText());
                 
             }
         });
        
        bn = new JButton(ConfigManager.getInstance().getString("glopex.gui.close"));
        cp.add(bn);
        bn.addActionListener( new ActionListener() {
             public void actionPerformed(ActionEvent ae) {
                 setVisible(false);
                 dispose();
             }
         });
        
        // Stepping the spinner replaces the field text with the stored value, so any typed text
        // that was not applied is lost.
        sp.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                String key = (String) model.getValue();
                valueF.setText(ConfigManager.getInstance().getProperty(key));
            }
        });
        addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent evt)  {
                setVisible(false);
                dispose();
            }
                
        });
        Dimension d = GlopexMain.getInstance().getFrame().getSize();
        // The position is half the frame size minus half the dialog's current size. pack then
        // replaces the 600 by 400 size with the preferred size and keeps that position.
        setBounds(d.width/2 - getSize().width/2, d.height/2 - getSize().height/2, 600, 400);
        pack();
        setVisible(true);
    }
}
