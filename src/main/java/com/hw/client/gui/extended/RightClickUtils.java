/*
 * Supplies Swing actions for a text component's context menu: select all, undo, cut, copy, paste
 * and delete. Each getter wraps the given component and label in a new action. Each action's
 * actionPerformed calls the matching editing method on the component. Its overridden isEnabled
 * works out the answer afresh on every call from the component's current enabled, editable,
 * selection or clipboard state, and never reads the flag that AbstractAction stores. Undo only has
 * an effect on ExtendedJTextArea and ExtendedJTextField.
 */
package com.hw.client.gui.extended;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class RightClickUtils {
	
	public RightClickUtils(){
	}
	
	/**
	 * SelectAllAction is static, so this instance is handed to it explicitly rather than captured
	 * as an enclosing instance.
	 */
	public RightClickUtils.SelectAllAction getSelectAllAction( JTextComponent comp, String text ) {
		return new RightClickUtils.SelectAllAction( this, comp, text );
	}
	
	public RightClickUtils.UndoAction getUndoAction( JTextComponent comp, String text ) {
		return new RightClickUtils.UndoAction( comp, text );
	}
	
	public RightClickUtils.CutAction getCutAction( JTextComponent comp, String text ) {
		return new RightClickUtils.CutAction( comp, text );
	}
	
	public RightClickUtils.CopyAction getCopyAction( JTextComponent comp, String text ) {
		return new RightClickUtils.CopyAction( comp, text );
	}
	
	public RightClickUtils.PasteAction getPasteAction( JTextComponent comp, String text ) {
		return new RightClickUtils.PasteAction( comp, text );
	}
	
	public RightClickUtils.DeleteAction getDeleteAction( JTextComponent comp, String text ) {
		return new RightClickUtils.DeleteAction( comp, text );
	}

	final class DeleteAction extends AbstractAction {
		JTextComponent comp;

		public DeleteAction( JTextComponent comp, String text ) {
			super( text );
			this.comp = comp;
		}

		public final void actionPerformed( ActionEvent e ) {
			// Replacing the selection with null removes the selected text and inserts nothing.
			comp.replaceSelection( null );
		}

		public final boolean isEnabled() {
			// getSelectedText is null when nothing is selected, so delete needs a selection as
			// well as an editable, enabled component.
			boolean check = comp.isEditable() && comp.isEnabled() && comp.getSelectedText() != null;

			if( check ) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	final class UndoAction extends AbstractAction {
		JTextComponent comp;

		public UndoAction( JTextComponent comp, String text ) {
			super( text );
			this.comp = comp;
		}

		public final void actionPerformed( ActionEvent e ) {
			// For any other JTextComponent neither branch matches, so the action does nothing.
			if( comp instanceof ExtendedJTextArea ) {
				( (ExtendedJTextArea)comp ).undo();
			}
			else if( comp instanceof ExtendedJTextField ) {
				( (ExtendedJTextField)comp ).undo();
			}
		}

		/**
		 * The two extended types also require hasChanged to be true. Any other component is
		 * enabled whenever it is enabled and editable, even though actionPerformed ignores it.
		 */
		public final boolean isEnabled() {
			if( comp instanceof ExtendedJTextArea ) {
				boolean check = comp.isEnabled() && comp.isEditable() && ( (ExtendedJTextArea)comp ).hasChanged();

				if( check ) {
					return true;
				}
				else {
					return false;
				}
			}
			else if( comp instanceof ExtendedJTextField ) {
				boolean check = comp.isEnabled() && comp.isEditable() && ( (ExtendedJTextField)comp ).hasChanged();

				if( check ) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				boolean check = comp.isEnabled() && comp.isEditable();

				if( check ) {
					return true;
				}
				else {
					return false;
				}
			}
		}
	}

	final class PasteAction extends AbstractAction {
		JTextComponent comp;

		public PasteAction( JTextComponent comp, String text ) {
			super( text );
			this.comp = comp;
		}

		public final void actionPerformed( ActionEvent e ) {
			comp.paste();
		}

		public final boolean isEnabled() {
			boolean check = comp.isEditable() && comp.isEnabled();

			if( check ) {
				// The system clipboard is read on every isEnabled call, so the paste entry follows
				// whatever the clipboard holds at that moment.
				Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents( this );
				// An empty clipboard yields no contents
				check = contents != null && contents.isDataFlavorSupported( DataFlavor.stringFlavor );

				if( check ) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		}
	}

	final class CopyAction extends AbstractAction {
		JTextComponent comp;

		public CopyAction( JTextComponent comp, String text ) {
			super( text );
			this.comp = comp;
		}

		public final void actionPerformed( ActionEvent e ) {
			comp.copy();
		}

		public final boolean isEnabled() {
			// Unlike cut and delete, copy does not check isEditable, so it stays available on
			// read-only fields that have a selection.
			boolean check = comp.isEnabled() && comp.getSelectedText() != null;

			if( check ) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	final class CutAction extends AbstractAction {
		JTextComponent comp;

		public CutAction( JTextComponent comp, String text ) {
			super( text );
			this.comp = comp;
		}

		public final void actionPerformed( ActionEvent e ) {
			comp.cut();
		}

		public final boolean isEnabled() {
			boolean check = comp.isEditable() && comp.isEnabled() && comp.getSelectedText() != null;

			if( check ) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * This is the only static nested action, so it can be built without an enclosing
	 * RightClickUtils.
	 */
	public static class SelectAllAction extends AbstractAction {
		JTextComponent comp;
		private final RightClickUtils utils;

		public SelectAllAction( RightClickUtils utils, JTextComponent comp, String text ) {
			super( text );
			this.utils = utils;
			this.comp = comp;
		}

		public void actionPerformed( ActionEvent e ) {
			comp.selectAll();
			// Select again once pending events have been processed
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {
					comp.selectAll();
				}
			} );
		}

		public boolean isEnabled() {
			// Select all is disabled when the text is empty, since there is nothing to select.
			boolean check = comp.isEnabled() && comp.getText().length() > 0;

			if( check ) {
				return true;
			}
			else {
				return false;
			}
		}
	}
}
