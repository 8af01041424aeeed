/*
 * Collects the files and descriptive fields for a symbol library and turns them into a
 * SymbolLibraryRequest. Mode 0 creates a library and needs at least one file. Mode 1 edits a
 * library: it disables the file list and the Add button and prefills the text fields.
 * setInitialValues must run before the content is built, because createControls and
 * createDetailsPanel read the stored files and values only then. The files Vector is shared by
 * Add, Remove, the list display and buildRequest.
 */
package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.SymbolLibraryRequest;
import com.melsanor.dialogs.VueBasicDialog;
import com.melsanor.gui.CButton;
import com.melsanor.gui.CFileChooser;
import com.melsanor.gui.CList;
import com.melsanor.gui.CPanel;
import com.melsanor.gui.CScrollPane;
import com.melsanor.gui.CTextField;
import com.melsanor.gui.GUIFactory;
import com.melsanor.gui.StackLayout;
import com.melsanor.gui.event.CListSelectionListener;
import com.melsanor.vueframe.VueFrame;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Purpose: Dialog to create/edit symbol libraries<br>
 *
 **/

public class SymbolLibraryDialog2
	extends VueBasicDialog
	implements CListSelectionListener
	{
	private static final String[] buttonLabels =
		new String[]
			{
			"OK", "CANCEL", "HELP"
			};

	private CList fileList;

	private CButton addButton;
	private CButton removeButton;

	private CTextField nameField;
	private CTextField descriptionField;
	private CTextField authorField;
	private CTextField keywordsField;

	// 0 creates a new library, 1 edits an existing one
	private int mode;

	private Vector files = null;

	private String initialName = null;
	private String initialDescription = null;
	private String initialAuthor = null;
	private String initialKeywords = null;

	/**
	 * Creates a new <code>SymbolLibraryDialog2</code> instance.
	 *
	 * @param frame a <code>VueFrame</code> value
	 */
	public SymbolLibraryDialog2( VueFrame frame, int mode )
		{
		super( frame, "SYMBOL_LIBRARY", buttonLabels, null, true );
		this.mode = mode;
		}

	/**
	 * Appends to any files already held rather than replacing them; the files array must not be
	 * null.
	 */
	public void setInitialValues(String[] files, String name, String description, String author, String keywords){
		if ( this.files==null )
			{
			this.files= new Vector();
			}
		for( int i=0; i< files.length; i++ )
			{
			this.files.addElement(files[i]);
			}
		this.initialName=name;
		this.initialDescription=description;
		this.initialAuthor=author;
		this.initialKeywords=keywords;

	}

	private void createControls()
		{
		fileList = GUIFactory.createList();
		fileList.addListSelectionListener( this );
		// In edit mode the list is disabled, so the user cannot select a row and Remove stays off.
		fileList.setEnabled(!(mode == 1));
		if ( files != null )
			{
			fileList.setListData( files );
			}

		addButton = createButton( "ADD" );
		addButton.setEnabled(!(mode == 1));
		addButton.addActionListener( this );
		
		removeButton = createButton( "REMOVE" );
		// Starts disabled; valueChanged enables it once a row is selected.
		removeButton.setEnabled( false );
		removeButton.addActionListener( this );
		
		
		nameField = GUIFactory.createTextField();
		descriptionField = GUIFactory.createTextField();		
		authorField = GUIFactory.createTextField();		
		keywordsField = GUIFactory.createTextField();		
		}

	/**
	 * Override method to create content panel.
	 *
	 */
	protected void buildContent()
		{
		super.buildContent();
		createControls();

		CPanel panel = GUIFactory.createPanel( new GridBagLayout() );

		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.weightx = 1;
		c.insets.top = 5;
		c.insets.left = 5;
		c.insets.bottom = 5;
		c.insets.right = 5;
		panel.add( (Component)createFilesPanel(), c );

		c.gridy = 1;
		panel.add( (Component)createDetailsPanel(), c );

		setContent( panel );
		}

	private CPanel createFilesPanel()
		{
		CScrollPane scrollPane = GUIFactory.createScrollPane();
		scrollPane.setViewportView( (Component)fileList );

		CPanel panel = createTitledPanel( "SELECTED_FILES" );
		panel.setLayout( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.weightx = 1;
		c.insets.top = 2;
		c.insets.left = 2;
		c.insets.bottom = 2;
		c.insets.right = 2;
		panel.add( (Component)scrollPane, c );

		CPanel buttons = GUIFactory.createPanel( new StackLayout( 2, 5, 5, 5, true ) );
		buttons.add( (Component)addButton );
		buttons.add( (Component)removeButton );

		c.gridy = 1;
		panel.add( (Component)buttons, c );

		return panel;
		}

	private CPanel createDetailsPanel()
		{
		CPanel panel = GUIFactory.createPanel( new GridBagLayout() );
		GridBagConstraints c = new GridBagConstraints();
		c.insets.top = 2;
		c.insets.left = 2;
		c.insets.bottom = 2;
		c.insets.right = 2;
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		panel.add( (Component)createLabel( "SYMBOL_LIB_NAME" ), c );

		c.gridy = 1;
		panel.add( (Component)createLabel( "SYMBOL_LIB_DESCRIPTION" ), c );
		
		c.gridy = 2;
		panel.add( (Component)createLabel( "SYMBOL_LIB_AUTHOR" ), c );
		
		c.gridy = 3;
		panel.add( (Component)createLabel( "SYMBOL_LIB_KEYWORDS" ), c );
		
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		panel.add( (Component)nameField, c );

		c.gridy = 1;
		panel.add( (Component)descriptionField, c );
		
		c.gridy = 2;
		panel.add( (Component)authorField, c );

		c.gridy = 3;
		panel.add( (Component)keywordsField, c );
		
		// The initial values fill the fields only in edit mode; in create mode the fields start
		// empty.
		if ( mode == 1 )
			{
			nameField.setText( initialName != null ? initialName : "" );
			descriptionField.setText( initialDescription != null ? initialDescription : "" );
			authorField.setText( initialAuthor != null ? initialAuthor : "" );
			keywordsField.setText( initialKeywords != null ? initialKeywords : "" );
			}

		return panel;
		}

	public void valueChanged( EventObject eo )
		{
		int selected = fileList.getSelectedIndex();
		removeButton.setEnabled( selected >= 0 );
		}

	protected void buttonPressed( int id )
		{
		switch ( id )
			{
			case 0 : // OK
				// Create mode rejects an empty file list; edit mode skips this check because its
				// files cannot change there.
				if ( mode == 0
					&& (files== null || files.size()==0) )
					{
					showMessage( "ASKFILEFORLIBRARY" );
					return ;
					}

				String name = nameField.getText();
				// The name is checked without trimming, so a name of only spaces passes.
				if ( name == null || name.equals( "" ) )
					{
					showMessage( "ASKSYMBOLLIBRARYNAME" );
					return ;
					}
				setAccepted( true );
				close();
				break;
				
			case 1 : // Cancel
				setAccepted( false );
				close();
				break;
			
			case 2 : // Help
				getFrame().showHelp();
				break;
			}
		}
	
	protected void dialogAction( ActionEvent ae )
		{
		Object source = ae.getSource();
		if ( source == addButton)
			{
			addFiles();
			}
		else if ( source == removeButton)
			{
			removeSelectedFiles();
			}
		}

	/**
	 * <code>addFiles</code> adds files selected to the selected files listbox.
	 */
	private void addFiles()
		{
		String title = getResourceString( "OPEN" );

		CFileChooser fileChooser = GUIFactory.createFileChooser();

		// open the file chooser with the last path the user entered
		String lastPathKey = "LASTOPENPATH";

		// Reads the last folder from the Options section of the frame's profile, defaulting to an
		// empty string. After an approved choice, the chooser's folder is stored back so the next
		// Add starts there.
		String lastDir =
			getFrame().getProfile2().getString( "Options", lastPathKey, "" );
		
		fileChooser.setCurrentFolder( lastDir );
		fileChooser.setMultiSelectionEnabled( true );
		
		int ret = fileChooser.showOpenDialog( getFrame(), title );

		if ( ret != JFileChooser.APPROVE_OPTION )
			{
			return ;
			}

		getFrame().getProfile2().addString( "Options", lastPathKey, fileChooser.getCurrentDirectory().getPath() );

		File[] files = fileChooser.getSelectedFiles();
		for ( int i = 0; i < files.length; i++ )
			{
			String uploadPath = "upload://"+ files[i].getAbsolutePath();
			if ( this.files ==null )
				{
				this.files = new Vector();
				}	
			this.files.addElement( uploadPath );	
			}

		refreshFileList();
		}

	private void refreshFileList()
		{
		fileList.setListData( files );
		}

	/**
	 * <code>removeSelectedFiles</code> removes the selected entries from the file list.
	 */
	private void removeSelectedFiles()
		{
		int[] selected = fileList.getSelectedIndices();
		if ( selected != null )
			{
			int total = 0;
			// This relies on ascending indices: each earlier removal shifts later entries down by
			// one, and subtracting total corrects for that. For selected rows 1 and 3, it removes
			// element 1 and then element 3-1=2, which was originally at 3.
			for (int i = 0; i < selected.length; i++) 
				{
				if ( selected[i] >= 0 ) 
					{
					files.removeElementAt( selected[i] - total );
					total++;
					}
				}
			refreshFileList();			
			}
		}

	public SymbolLibraryRequest 
	buildRequest() {
		String[] file= null;
		if(files!=null) {
			// Copies into a String array sized to the Vector; if no file was ever set or added,
			// the request gets null instead of an empty array.
			file= new String[files.size()];
			files.copyInto(file);
			}
		SymbolLibraryRequest request= new SymbolLibraryRequest(nameField.getText(),	
		descriptionField.getText(), authorField.getText(),keywordsField.getText(),mode,file);
		if ( mode == 1 )
			{
			// In edit mode the library to change is named by the value originally passed in, so
			// editing nameField does not change which library is targeted.
			request.setEditLibrary(initialName);
			}
		return request;		
		}
	}
