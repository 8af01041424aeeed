package com.melsanor.markupbean;

import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.SignOffDialog;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A markupSignOff entity is a combination of an optional sign-off
 * symbol (metafile) and text lines.
 * The entity has a frame rectangle which is defined by the user;
 * the symbol is stretched to fit this frame and the text is placed
 * inside it.
 */

class MarkupSignOff extends MarkupRectangle {

	/**
	 * Key in the "Markup Options" profile section that names the sign-off metafile.
	 */
	private static final String SIGNOFF_FILE_KEY = "SIGNOFFFILE";

	private MarkupText text = null;
	private MarkupSymbol symbol = null;
	private byte[] metafileData = null;
	private long createdTime = System.currentTimeMillis();
	private long modifiedTime = System.currentTimeMillis();
	/**
	 * -1 means the state has not been defined yet.
	 */
	private int state = -1;
	private short version = 1;
	private String history = "";

	/**
	 * Class  constructor, constructs a new MarkupSignOff
	 */


	public MarkupSignOff(){
		super();
	}

	/**
	 * Class  constructor
	 * Constructs a new MarkupSignOff object with
	 * the initial attributes specified in the given <code>MarkupSignOff</code>
	 * @param sp <code>MarkupSignOff</code> to copy attributes
	 */

	public MarkupSignOff(MarkupSignOff sp){
		super(sp);

		// The text is copied, but metafileData shares the same array. The symbol is not copied;
		// getSymbol rebuilds it on demand.
		text = new MarkupText(sp.text);
		metafileData = sp.metafileData;
		createdTime = sp.createdTime;
		modifiedTime = sp.modifiedTime;
		state = sp.state;
		version = sp.version;
		history = sp.history;
	}

	/**
	 * Initializes MarkupSignOff entity with
	 * a given <code>MarkupEntitySpec</code> instance.
	 * @param spec <code>MarkupEntitySpec</code> which contains
	 * the initial attributes for the MarkupSignOff
	 * @see SignOffSpec
	 */
	public MarkupSignOff(MarkupEntitySpec spec)
	{

			// The implicit super() has already created the frame, which getText() needs to place
			// the default text.
			setEntitySpec(spec);
	}

	/**
	 * Initializes the markupSignOff entity with a given markupEntitySpec instance.
	 * @param spec the markupEntitySpec instance used to initialize the markupSignOff entity.
	 * @see SignOffSpec
	 */
	public void setEntitySpec(MarkupEntitySpec spec) {
		super.setEntitySpec(spec);
		// getText() creates the default text if none exists, so the frame must exist before this
		// call.
		getText().setEntitySpec(spec);
		if (spec instanceof SignOffSpec){
			SignOffSpec sp = (SignOffSpec)spec;
			getText().setText(sp.getTextSpec().getText());
			metafileData = sp.getMetafileData();
			state = sp.getState();
			history = sp.getHistory();
		}
		// Lays out the symbol and text again inside the current frame.
		setEntityBoundingRect(getEntityBoundingRect());
	}

	/**
	 * Copies the markupSignOff.
	 */
	public MarkupEntityImpl copyEntity(){

		return new MarkupSignOff(this);
	}

	/**
	 * Returns the markup bean entity spec for the markupSignOff entity.
	 * @return markup bean entity spec for the markupSignOff entity.
	 */
  	public MarkupEntitySpec getFullEntitySpec()
  	{
		TextSpec textSpec = (TextSpec) getText().getFullEntitySpec();
		PAN_Rectangle r = null;
    	if (getFrame() != null)
        	r = new PAN_Rectangle(getFrame());
		SignOffSpec sp = new SignOffSpec(entitySpec, r, textSpec,metafileData);
		sp.setHistory(getHistory());
		sp.setState(getState());
		return sp;
  	}


  	/**
   	* Sets the markupSignOff attributes back to their initial values
   	*/

	public void initEntity(){
		super.initEntity();
		state = -1;
		text = null;
		metafileData = null;
		symbol = null;
			createdTime = System.currentTimeMillis();
			modifiedTime = System.currentTimeMillis();
		history = "";
	}

	/**
	 * Tests whether the markupSignOff is hit.
	 * @param pt the hitting point
	 * @return <code>true</code> if the markupSignOff is hit
	 * <code>false</code> otherwise
	 */
	public boolean isEntityHit(PAN_CtlPoint pt)
	{
		if (!isVisibleState())
			return false;
		PAN_Rectangle hitRect = getHitRect(pt);
		// The whole frame area counts as a hit, filled or not. Rescinded and dropped sign-offs are
		// never hit.
		return getFrame().intersects(hitRect);
	}

	/**
	 * Tests whether the markupSignOff is reached.
	 * @param range the PAN_CtlRange instance
	 * @return <code>true</code> if the markupSignOff is reached
	 * <code>false</code> otherwise
	 */
	public boolean isEntityReached(PAN_CtlRange range)
	{
		if (!isVisibleState())
			return false;
		PAN_Rectangle hitRect = getReachRect(range);
		return getFrame().intersects(hitRect);
	}

	/**
	 * Sets the new world bounding box for the markupSignOff entity.
	 * @param bound the new world bounding box for the markupSignOff entity.
	 * @see PAN_CtlRange
	 */
	public void setEntityBoundingRect(PAN_CtlRange bound)
	{
		super.setEntityBoundingRect(bound);
		MarkupSymbol symbol = getSymbol();
		if (symbol != null)
		{
			symbol.setEntityBoundingRect(bound);
			// the text uses an inner rectangle of the symbol frame
			PAN_CtlRange textRange = new PAN_CtlRange(bound);
			// The text is inset by a 1/11 width on each side and a 1/3 height at top and bottom.
			// Example: a 110 x 30 bound gives a 90 x 10 text range.
			double w = textRange.width();
			double h = textRange.height();
			textRange.min.x += w/11.0;
			textRange.max.x -= w/11.0;
			textRange.min.y += h/3.0;
			textRange.max.y -= h/3.0;
			getText().setEntityBoundingRect(textRange);
		}
		else
			getText().setEntityBoundingRect(bound);
	}

	/**
	 * Runs after the entity is created: rebuilds the text, takes the
	 * current author, loads the sign-off metafile and shows the sign-off dialog.
	 */


 	protected void finish()
 	{
		// The text is rebuilt around the final frame. The author is set before the dialog opens,
		// so the creator is shown as signer and is not locked out.
		MarkupText text = getOrCreateText(true);
		text.setInsertionPointValue(getFrame().getCenter());
		text.setEntityBoundingRect(new PAN_CtlRange(getFrame()));

		setAuthorName(getMarkupBean().getAuthorName());
		loadMetafileFromOptions();
                defaultFire();
		super.finish();
 	}

	/**
	 * Tests whether layer commands can fire the markup entity.
	 * @return <code>true</code> layer command can fire this markup entity
	 * <code>false</code> otherwise.
	 */
	public boolean isFireable()
	{
		return true;
	}

	/**
 	* Fires the markupSignOff: shows the sign-off dialog and applies
 	* the state chosen there.
	 * @return <code>true</code> if the markupSignOff state is changed
	 * <code>false</code> otherwise.
	 */
	public boolean defaultFire(){
		int oldState = getState();
   	SignOffDialog sod = new SignOffDialog(getOwnerFrame(),oldState);
  	sod.setSigner(getAuthorName());
  	sod.setDate(new Date(createdTime).toString());
	sod.setModifiedDate(new Date(modifiedTime).toString());
  	sod.setHistory(getHistory());
    	// Only the author may change the state, and only when the entity is not read-only.
    	sod.setActionLocked(isReadOnly() || !getAuthorName().equals(getMarkupBean().getAuthorName()));
  	sod.show();

		// The state and history change only when the dialog returns a different state.
		boolean retValue = sod.getState() != oldState;
		if (retValue)
			setState(sod.getState());
		return retValue;
	}

	/**
	 * Returns whether the markupSignOff text will be xored in xor-mode
	 * @return whether the markupSignOff text will be xored in xor-mode
	 */
	public boolean isEntityXorable()
	{
		return getText().isEntityXorable();
	}

	private boolean isVisibleState(){
		// Only undefined (-1) and approved (0) sign-offs are drawn or hit.
		return getState() == -1 || getState() == 0;
	}

	/**
	* Draws the sign-off frame, symbol and text when the state is
	* not defined yet or approved.
	 * @param g <code>CGraphics2D</code> to which the markupSignOff will be drawn.
	 */
	public void drawShape(CGraphics2D g)
	{
		if (!isVisibleState())
			return;
		super.drawShape(g);
		if (isOutlineOnly())
			return;

		MarkupSymbol s = getSymbol();
		if (s != null)
			s.drawShape(g);
		getText().drawShape(g);
	}

	/**
	* Tooltip text for this MarkupSignOff.
	* @param totalLength - max length of this string
	* @return tooltip text for this MarkupSignOff.
	*/
	public String getTooltipText(int totalLength)
	{
		return getText().getTooltipText(totalLength);
	}

	/**
	 * Returns whether a markupSignOff is rotated by a user.
	 * @return whether the markupSignOff is rotated by a user.
	 */
	public boolean isRotationEnabled()
	{
		return getText().isRotationEnabled();
	}

	/**
	 * Returns markupSignOff rotation angle.
	 * @return markupSignOff rotation angle.
	 */
	public double getRotationAngle()
	{
		return getText().getRotationAngle();
	}

	public void setRotationAngle(double angle)
	{
		try
		{
			// The angle is ignored when there is no spec. Any failure is shown as a message and
			// not rethrown.
			if (entitySpec != null)
				getText().setRotationAngle(angle);
		}
		catch (Exception exc)
		{
			Messages.msg("Invalid text!");
		}
	}

	/**
	 * Gets the state of the MarkupSignoff:
	 * -1 not defined, 0 approved, 1 rescinded, 2 dropped.
	 * @return int state of the sign off.
	 */

	public int getState(){
		return state;
	}

	/**
	 * Sets the state of the MarkupSignOff and records the change in the history.
	 * @param state int state of the sign off.
	 */
	public void setState(int state){
		// Setting the same state adds no history entry. The first change from -1 is logged as
		// created, whatever the new state is.
		if (this.state == state)
			return;
		int oldState = this.state;
		this.state = state;
		String str = null;
    	if (oldState == -1)
        	str = getResourceString("CREATED_BY");
    	else{
        	switch(this.state){
           	case 0:
               	str = getResourceString("APPROVED_BY");
               	break;
           	case 1:
               	str = getResourceString("RESCINDED_BY");
                break;
            	case 2:
               	str = getResourceString("DROPPED_BY");
                break;
        	}
    	}
        // The history message gets three arguments: the action text, the author and the current
        // time.
        String text =
           new MessageFormat(getResourceString("SIGNOFF_HISTORY_MSG")).
               	format(new String[] {str, getAuthorName(), new Date(System.currentTimeMillis()).toString()});
    	 appendHistory(text);
	}

	/**
	 * Returns history of changes of MarkupSignOff.
	 * @return history of changes of MarkupSignOff.
	 */

	public String getHistory(){
		return history;
	}

        /**
         * Sets current history of MarkupSignOff.
         * @param history of changes of MarkupSignOff.
         */

        public void setHistory(String history){
            this.history = history;
        }


	/**
	 * Each history entry ends with a newline.
	 */
	private void appendHistory(String text){
		StringBuffer newHistory = new StringBuffer(history);
		newHistory.append(text);newHistory.append("\n");
		history = newHistory.toString();
	}

  	private MarkupText createDefaultText(){
  		String authorName = getAuthorName();
  		if (authorName == null)
  		authorName = getMarkupBean().getAuthorName();
  		// The default text always says approved, whatever the state, and uses the creation time.
  		// It is placed at the frame centre, so the frame must exist.
  		StringBuffer text =
       		new StringBuffer(getResourceString("APPROVED_BY")+ " ");
  		text.append(authorName); text.append("\n");
  		Date date = new Date(createdTime);
  		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
  		text.append(getResourceString("DATE_CREATED") + ": ");
  		text.append(sdf.format(date)); text.append("\n");
  		sdf.applyPattern("H:mm:ss a z");
  		text.append(getResourceString("TIME_CREATED") + ": ");
  		text.append(sdf.format(date));
  		TextSpec textSpec = new TextSpec(entitySpec.getMarkupBean(), getFrame().getCenter(), text.toString());
  		return new MarkupText(textSpec);
  	}

	public MarkupText getText(){
		return getOrCreateText(false);
	}

	private MarkupText getOrCreateText(boolean force){
		// force rebuilds the text even when it exists, for example after the frame or author
		// changed.
		if (text == null || force)
			text = createDefaultText();
		return text;
	}

	private  MarkupSymbol getSymbol(){
		// The symbol is built lazily, only once metafile data exists. It is non-isotropic, so it
		// stretches to fill the frame.
		if (metafileData != null && symbol == null){
			SymbolSpec symbolSpec =
				new SymbolSpec(getMarkupBean(), getFrame(), "SignOffSymbol", metafileData);
	  	     symbol = new MarkupSymbol(symbolSpec);
             symbol.setIsotropic(false);
        }
		return symbol;
	}

	private String getResourceString(String key){
		String str = Resources.loadMrkDialogString(key);
		// A missing resource falls back to the key itself, so callers never get null.
		if (str == null) str = key;
		return str;
	}

	private void loadMetafileFromOptions()
	{
		try
		{
			String metafile = getMarkupBean().getProfile().getString(
				"Markup Options",
				MarkupSignOff.SIGNOFF_FILE_KEY,
				null);
			// A missing entry leaves any earlier data unchanged. A failed read clears it, so the
			// sign-off has no symbol.
			if (metafile != null)
				metafileData = getMarkupBean().getFileReader().readFile(metafile);
		}
		catch (Exception exc)
		{
			metafileData = null;
		}

	}

	public int getEntityType(){
		return 25;
	}




	public String getUDEName()
	{
		return "ude_signoff.dll";
	}

	/* Write to the gpe file
	*/
	public void write(ConvertedOutputStream dos) throws IOException
	{
		// Record layout, which read follows in the same order: int 0, corners, author, created and
		// modified seconds, short state, metafile length and bytes, short version, short history
		// length, history.
		dos.writeInt(0);
		super.write(dos);

		writeString(dos, getAuthorName());
		// Times are stored as whole seconds in an int, so milliseconds are lost on a round trip.
		dos.writeInt((int) (createdTime/1000));
		dos.writeInt((int) (modifiedTime/1000));
		dos.writeShort((short) (state));
		if (metafileData != null && metafileData.length > 0){
			dos.writeInt(metafileData.length);
			dos.write(metafileData);
		}
		else dos.writeInt(0);
		dos.writeShort(version);
		dos.writeShort(history.length());
		writeString(dos, history);


	}

   	/* Read from file stream
    */
	public void read(ConvertedInputStream dis) throws IOException
	{
		// Skips the leading int that write stores as 0.
		dis.readInt();

		super.read(dis);
		String newAuthor = readString(dis);
		// Strips one trailing newline from the author, unless that newline is the only character.
		if (newAuthor!=null && newAuthor.length() > 1 && newAuthor.endsWith("\n")){
			newAuthor = newAuthor.substring(0, newAuthor.length() - 1);
		}
		setAuthorName(newAuthor);

			long secs = dis.readInt();
			long secs1 = dis.readInt();
			createdTime = secs*1000;
			modifiedTime = secs1*1000;
		state = (int) dis.readShort();
		int metafileLength = dis.readInt();
		if (metafileLength > 0)
		{
			// Reads in chunks of at most 8192 bytes until the declared length is reached or the
			// stream ends. On a short read, the partial data is kept and an exception is thrown.
			byte[] chunk = new byte [Math.min(metafileLength, 8192)];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
			int offset = 0;
			int bytesRead = 0;
			do
			{
				bytesRead = dis.read(chunk,
					0, Math.min(chunk.length, metafileLength-offset));
				if (bytesRead > 0)
				{
					buffer.write(chunk, 0, bytesRead);
					offset+=bytesRead;
				}
			}
			while (offset < metafileLength && bytesRead > 0);
			metafileData = buffer.toByteArray();
			if (offset != metafileLength)
				throw new MarkupIOException("Wrong metafile size. Got "+offset+" expecting "+metafileLength);
		}
		version = dis.readShort();
		// The history length is skipped, because readString determines the string itself.
		dis.readShort();
		history = readString(dis);

		// The text is rebuilt from the author and creation time just read, and is not taken from
		// the file.
		text = createDefaultText();
	}


	void printTime(long tm)
	{
		System.out.println(tm+" -> "+new Date(tm));
	}



}
