/*
 * Provides a panel for translating text between locales. The user picks a source and a target
 * language from two combo boxes and types or is given text in the top pane of a vertical split.
 * The translate button sends that text through Translater.translateBig and puts the result, or the
 * exception's text, in the read-only bottom pane. The clear button empties both panes. showDialog
 * wraps the panel in a modal option pane with one close button, parented on the main frame.
 */
package com.telnorix.iploc.gui;

import com.telnorix.gui.TextCutPaste;
import com.telnorix.iploc.GlopexMain;
import com.telnorix.iploc.util.ConfigManager;
import com.telnorix.web.Translater;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class TranslateDialog extends JPanel {
	protected JEditorPane input;
	private JDialog dialog;
	private String title;
	private JEditorPane output;
	private JComboBox source;
	private JComboBox dest;

	/**
	 * JComboBox renders items through toString, so this wrapper makes each entry show the locale's
	 * display name while the listener can still reach the Locale itself.
	 */
	class LocaleHolder {
		Locale locale;

		LocaleHolder(Locale locale) {
			this.locale = locale;
		}

		public String toString() {
			return locale.getDisplayName();
		}
	}

	public TranslateDialog(String title, String in) {
		this.title = title;
		setLayout(new BorderLayout());

		JPanel p = new JPanel();
		p.setLayout(new FlowLayout());
		p
				.add(new JLabel(ConfigManager.getInstance().getString(
						"glopex.gui.src_lang")));
		// Source and destination entries come from two separate Translater arrays, so the two
		// lists can offer different languages.
		source = new JComboBox(convert(Translater.SRC_LOCALES));
		p.add(source);

		p
				.add(new JLabel(ConfigManager.getInstance().getString(
						"glopex.gui.dst_lang")));
		dest = new JComboBox(convert(Translater.DST_LOCALES));
		p.add(dest);
		JButton translate = new JButton(ConfigManager.getInstance().getString(
				"glopex.gui.translate"));
		translate
				.setToolTipText(ConfigManager.getInstance().getString(
						"glopex.gui.translate150"));
		p.add(translate);
		translate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If a list has no entries, getSelectedItem returns null and the resulting
				// NullPointerException is caught below, so its text appears in the output pane.
				try {
					LocaleHolder s = (LocaleHolder) source.getSelectedItem();
					LocaleHolder d = (LocaleHolder) dest.getSelectedItem();
					// The content type is set before setText so the translated text is shown as
					// plain text.
					output.setContentType("text/plain");
					output.setText(Translater.translateBig(s.locale, d.locale,
							input.getText()));
				} catch (Exception ex) {
					// Errors are reported in the output pane itself rather than in a separate
					// message box.
					output.setText(ex.toString());
				}
			}
		});
		JButton clear = new JButton(ConfigManager.getInstance().getString(
				"glopex.gui.clear"));
		clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				input.setText("");
				output.setText("");
			}
		});
		p.add(clear);

		add(p, BorderLayout.NORTH);

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(100);

		// input and output are created after the listeners above refer to them; the listeners read
		// the fields only when a button is clicked, after the constructor has finished.
		input = new JEditorPane();
		new TextCutPaste(input);
		// With a null argument the input pane starts empty and keeps its default content type.
		if (in != null) {
			input.setContentType("text/plain");
			input.setText(in);
		}
		input.setMinimumSize(new Dimension(300, 300));
		JScrollPane inComp = new JScrollPane(input);
		splitPane.setTopComponent(inComp);

		output = new JEditorPane();
		output.setEditable(false);
		output.setMinimumSize(new Dimension(300, 300));
		JScrollPane outComp = new JScrollPane(output);
		splitPane.setBottomComponent(outComp);
		splitPane.setPreferredSize(new Dimension(600, 400));

		add(splitPane, BorderLayout.CENTER);
		setPreferredSize(new Dimension(600, 400));

	}

	public void showDialog() {
		// Create an array specifying the number of dialog buttons
		// and their text.
		Object[] options = { ConfigManager.getInstance().getString(
				"glopex.gui.close") };

		// Create the JOptionPane.
		final JOptionPane optionPane = new JOptionPane(this,
				JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
				options);

		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				if (prop.equals(JOptionPane.VALUE_PROPERTY)) {
				}
			}
		});

		dialog = optionPane.createDialog(GlopexMain.getInstance().getFrame(),
				title);
		// Because the dialog is modal, show blocks the caller until the close button or the
		// window's close box ends it.
		dialog.setModal(true);
		dialog.pack();
		dialog.show();
	}

	/**
	 * Builds one holder per locale in the same order, so an empty array gives an empty combo box.
	 */
	LocaleHolder[] convert(Locale[] in) {
		LocaleHolder[] out = new LocaleHolder[in.length];
		for (int i = 0; i < in.length; i++) {
			out[i] = new LocaleHolder(in[i]);
		}
		return out;
	}
}
