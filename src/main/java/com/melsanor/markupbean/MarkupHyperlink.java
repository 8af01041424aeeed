package com.melsanor.markupbean;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;
import com.melsanor.core.PAN_Rectangle;
import com.melsanor.graphics2d.CGraphics2D;
import com.melsanor.graphics2d.CStroke;
import com.melsanor.graphics2d.Graphics2DFactory;
import com.melsanor.graphics2d.Transform2D;
import com.melsanor.io.ConvertedInputStream;
import com.melsanor.io.ConvertedOutputStream;
import com.melsanor.markupbean.dialogs.HyperlinkDialog;
import com.melsanor.util.FileBrowser;
import com.melsanor.util.LibraryLoader;
import com.melsanor.util.Messages;
import com.melsanor.util.Resources;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * The MarkupHyperlink class encapsulates all the information and behavior of a
 * single markup hyperlink.
 * </p>
 */
class MarkupHyperlink extends MarkupPointObject implements Hyperlink,
		HyperlinkHost {

	private String linkName = "";

	private String docIdString = "";

	private String docName = "";

	private String comment = "";

	// 1 opens the link in a new window, 0 in the same window
	private int startApp = 1;

	private String description = "";

	// 3 is the default link type, 5 an embedded attachment
	private int linkType = 3;

	private String iconName = "";

	private short flags = 0x0;

	private boolean openUrlInApplet = true;

	private Image icon = null;

	private boolean created = false;

	private DocID docId = null;

	// link to temp file when link type is embedded;
	private String attachment = "";

	/**
	 * Minimum width and height of the hyperlink in device units.
	 */
	private static final int MIN_SIZE = 32;

	/**
	 * Constructor.
	 */
	public MarkupHyperlink() {
		super();
	}

	/**
	 * Constructor: create a MarkupHyperlink from a MarkupEntitySpec.
	 * 
	 * @param spec
	 *            the MarkupEntitySpec
	 */
	public MarkupHyperlink(MarkupEntitySpec spec) {
		super();
		setEntitySpec(spec);
	}

	/**
	 * Constructor: copy constructor.
	 * 
	 * @param hyperlink
	 *            the MarkupHyperlink to copy from
	 */
	public MarkupHyperlink(MarkupHyperlink hyperlink) {
		super(hyperlink);
		this.linkName = hyperlink.linkName;
		this.docIdString = hyperlink.docIdString;
		this.docName = hyperlink.docName;
		this.comment = hyperlink.comment;
		this.startApp = hyperlink.startApp;
		this.description = hyperlink.description;
		this.linkType = hyperlink.linkType;
		this.iconName = hyperlink.iconName;
		this.flags = hyperlink.flags;
		this.openUrlInApplet = hyperlink.openUrlInApplet;
		this.created = hyperlink.created;
		this.icon = hyperlink.icon;
		this.docId = hyperlink.docId;
		this.attachment = hyperlink.attachment;
	}

	/**
	 * copy the entity
	 * 
	 * @return the copy
	 */
	public MarkupEntityImpl copyEntity() {
		return new MarkupHyperlink(this);
	}

	/**
	 * return 'true' since hyperlinks are always filled
	 * 
	 * @return 'true'
	 */
	public boolean isFilled() {
		return true;
	}

	/**
	 * Gets the link name.
	 * 
	 * @return the link name
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * Gets the DocID.
	 * 
	 * @return the Doc ID
	 */
	public DocID getDocID() {
		return docId;
	}

	/**
	 * Gets the path of the attached document.
	 */
	public String getAttachement() {
		return attachment;
	}

	/**
	 * Determines if the link URL should be opened in an applet window.
	 * 
	 * @return true if the URL should be opened in an applet window
	 */
	public boolean isOpenUrlInApplet() {
		return openUrlInApplet;
	}

	/**
	 * Determines if the link should be opened on a new window.
	 * 
	 * @return true if the link should be opened on a new window.
	 */
	public boolean isOpenNewWindow() {
		return startApp == 1;
	}

	/**
	 * Sets whether the link should be opened in a new window.
	 * 
	 * @param inNewWindow
	 *            true to open in a new window, false to open in the same window
	 */
	private void setOpenNewWindow(boolean inNewWindow) {
		startApp = inNewWindow ? 1 : 0;
	}

	/**
	 * Returns the link type.
	 * 
	 * @return the link type
	 */
	public int getLinkType() {
		return linkType;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isFireable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean defaultFire() {
		return true;
	}

	/**
	 * Set the specification for this hyperlink.
	 * 
	 * @param spec
	 *            the entity specification
	 */
	public void setEntitySpec(MarkupEntitySpec spec) {
		super.setEntitySpec(spec);
		if (spec instanceof HyperlinkSpec) {
			HyperlinkSpec hls = (HyperlinkSpec) spec; // the full specification
			icon = null;
			iconName = hls.getIconName();
			linkName = hls.getLinkName();
			docId = hls.getDocID();
			docIdString = DocID.toDocIDString(docId);
			startApp = hls.getStartApp();
			description = hls.getDescription();
			linkType = hls.getLinkType();
			openUrlInApplet = hls.getOpenUrlInApplet();
			created = hls.isCreated();
			attachment = hls.getAttachement();
			flags = hls.getFlags();
		}
	}

	/**
	 * Get the full specification for the hyperlink.
	 * 
	 * @return the full specification
	 */
	public MarkupEntitySpec getFullEntitySpec() {
		HyperlinkSpec hls = new HyperlinkSpec(getEntitySpec(),
				getInsertionPoint2(), iconName, getLinkName());
		hls.setDocID(docId);
		hls.setStartApp(startApp);
		hls.setDescription(description);
		hls.setLinkType(linkType);
		hls.setFlags(flags);
		hls.setOpenUrlInApplet(openUrlInApplet);
		hls.setCreated(created);
		hls.setAttachement(attachment);
		return hls;
	}

	/**
	 * Returns the bounding rectangle of the hyperlink entity in device
	 * coordinates given its insertion point.
	 * 
	 * @return the bounding rectangle
	 */
	public PAN_Rectangle getDeviceRectangleFromInsertionPoint() {

		// get the device insertion point for this hyperlink
		PAN_CtlPoint pt = getInsertionPoint2();
		if (pt == null || getEntitySpec() == null)
			return null;
		// Converts the copy in place; the stored insertion point stays in world coordinates.
		getEntitySpec().getMarkupBean().worldToDevice(pt);

		// create a device rect around the insertion point, at least MIN_SIZE
		// wide and as wide as the label
		double h = MIN_SIZE;
		double w = MIN_SIZE;
		if (linkName != null) {
			double textWidth = Graphics2DFactory.getDefaultFont()
					.getTextMetrics(linkName).getWidth();
			if (textWidth > w)
				w = textWidth;
		}
		return new PAN_Rectangle(pt.x - w / 2, pt.y - h / 2, w, h);
	}

	/**
	 * Returns the bounding rectangle of the hyperlink entity.
	 * 
	 * @return the bounding rectangle
	 */
	public PAN_Rectangle getBounds() {
		return toBoundsRect(getDeviceRectangleFromInsertionPoint());
	}

	/**
	 * Get the bounding range of the entity for selecting, based on its device
	 * bounds.
	 * 
	 * @return the bounding range
	 */
	public PAN_CtlRange getEntityBoundingRect() {
		return new PAN_CtlRange(getBounds());
	}

	/**
	 * Set the bounding rectangle for the hyperlink entity. Will move the entity
	 * (i.e. set the inst point) to the center of the given bounding range.
	 * 
	 * @param range
	 *            the bounding range
	 */
	public void setEntityBoundingRect(PAN_CtlRange range) {
		double x = .5 * (range.getMinX() + range.getMaxX());
		double y = .5 * (range.getMinY() + range.getMaxY());
		setInsertionPoint(x, y);
	}

	/**
	 * Returns true if point is in this entity.
	 * 
	 * @param pt
	 *            the point to test
	 * @return true if pt is in this entity
	 */
	public boolean isEntityHit(PAN_CtlPoint pt) {
		PAN_CtlPoint p2 = new PAN_CtlPoint(pt);
		// Works on a copy so the caller's point is not changed by the projection to 2D.
		getMarkupBean().projectTo2D(p2);
		return intersectsBounds(getHitRect(p2));
	}

	/**
	 * Returns true if rect intersects this entity.
	 * 
	 * @param rect
	 *            the rectangle to check against
	 * @return true if rect intersects this entity
	 */
	public boolean isEntityReached(PAN_CtlRange rect) {
		return intersectsBounds(getReachRect(rect));
	}

	/**
	 * Returns true if rect intersects this entity.
	 * 
	 * @param rect
	 *            the rectangle to check against in device coordinates
	 * @return true if rect intersects the bounding rect
	 */
	protected boolean intersectsBounds(PAN_Rectangle rect) {
		return getBounds().intersects(rect);
	}

	/**
	 * Draw the hyperlink in device space.
	 * 
	 * @param g
	 *            the graphic context on which to draw
	 */
	public void drawShape(CGraphics2D g) {

		// Entities that are not yet created, for example while the dialog of defineForNesting is
		// still open, are not drawn.
		if (!created) {
			// it doesn't exist yet as far as we're here to draw
			return;
		}

		double x, y;
		PAN_Rectangle pt = getDeviceRectangleFromInsertionPoint();
		if (pt == null) { // no bounds => can't draw
			Messages.msg("Empty bounds: unable to draw");
			return;
		}

		// get the image
		if (icon == null) {
			// only load once unless it fails
			if (iconName != null && iconName.length() > 0) {
				try {
					icon = Toolkit.getDefaultToolkit().getImage(iconName);
				} catch (Exception e) {
					Messages.msg("Unable to load icon: " + iconName);
				}
			}
			if (icon == null) {
				icon = getDefaultImage();
			}
		}

		// The center is truncated to whole device pixels so the image sits on a pixel boundary.
		x = (int) pt.getCenterX();
		y = (int) pt.getCenterY();
		double imageWidth = 0, imageHeight = 0;

		// draw in device space with an identity transform
		Transform2D origTxfm = g.getTransform();
		Transform2D txfm = new Transform2D();
		// The rectangle is already in device units, so drawing uses an identity transform; the
		// original transform is restored at the end.
		g.setTransform(txfm);

		if (icon == null) {
			PAN_Rectangle trect = toBoundsRect(pt);
			CStroke is = g.getStroke();
			g.setStroke(StrokeFactory.createStroke(1.0));
			g.draw(trect);
			g.setStroke(is);
		} else {
			imageWidth = icon.getWidth(null);
			imageHeight = icon.getHeight(null);
			// Centers the image in the rectangle: for a 40x32 rectangle and a 16x16 image, x moves
			// left by 12 and y moves up by 8.
			x -= ((pt.getWidth() - imageWidth) / 2);
			y -= ((pt.getHeight() - imageHeight) / 2);
			g.drawImage(icon, x, y, null);
		}

		// add label under the hyperlink
		g.setFont(Graphics2DFactory.getDefaultFont());
		// The label is drawn under the rectangle, centered at its bottom edge.
		g.drawText(linkName, pt.getCenterX(), pt.getMaxY(), 1);

		// restore the original transform
		g.setTransform(origTxfm);
	}

	/**
	 * get image instance corresponding to this hyperlink type
	 * 
	 */
	public Image getDefaultImage() {
		byte[] data = null;
		if (isEmbeded()) {
			try {
				data = Resources
						.getBytes("/com/melsanor/markupbean/images/attach.gif");
			} catch (IOException ex) {
				Messages.error("Failed to load image", ex);
			}
		}

		if (data != null)
			return ImageSource.createImage(data);

		return ImageSource.createDefaultImage();

	}

	/**
	 * Edit the hyperlink.
	 * 
	 * @return true if the dialog was dismissed with ok, false otherwise
	 */
	public boolean fire() {
		// 1 shows a modal dialog
		return showDialog(0, 0, 1);
	}

	/**
	 * used to bring up and cancel the hyperlink dialog.
	 * 
	 * @param x
	 *            unused
	 * @param y
	 *            unused
	 * @param dialogType
	 *            1 for a modal dialog, any other value for a modeless one.
	 * @return true if the dialog was confirmed and the hyperlink updated
	 */
	protected boolean showDialog(int x, int y, int dialogType) {
		Frame frame = getOwnerFrame();
		boolean modal = (dialogType == 1);

		try {
			HyperlinkDialog dlg = new HyperlinkDialog(frame, modal, linkType);
			dlg.setLinkName(linkName);
			dlg.setDescription(description);
			dlg.setDocId(docId);
			dlg.setOpenInBrowser(isOpenWithAutovue());
			dlg.setInAppletWindow(openUrlInApplet);
			dlg.setInNewWindow(isOpenNewWindow());
			dlg.setFileBrowser((FileBrowser)(getMarkupBean().getProperty("FileBrowser")));

			dlg.setReadOnly(isReadOnly());
			dlg.setLocationComponent(getMarkupBean().getGraphicsSource());

			dlg.show();

			// A read-only entity never takes the dialog values, even if the dialog was confirmed.
			boolean result = (dlg.isConfirmed() && !isReadOnly());
			if (result) {
				// User hasn't cancelled this dialogue
				getEntitySpec().getMarkup().setModified(true);
				// update any modified entity attributes
				linkName = dlg.getLinkName();
				description = dlg.getDescription();
				docId = dlg.getDocId();
				docIdString = DocID.toDocIDString(docId);
				// fetch attachment only when docid has a non-empty string value
				if (isEmbeded() && docIdString.length() > 0) {
					fetchAttachment(docId);
				}
				if (dlg.isOpenInBrowser()) {
					// Bit 2 of flags holds the open-with-browser choice read back by
					// isOpenWithAutovue(); the other bits are kept.
					flags |= 2;
				} else {
					flags &= ~2;
				}
				openUrlInApplet = dlg.isInAppletWindow();
				setOpenNewWindow(dlg.isInNewWindow());
			}// end if(result)

			return result;
		} // end try
		catch (Exception ex) {
			Messages.error("Unable to open Hyperlink dialog", ex);
			return false;
		} // end catch(Exception ex)
	}// end showDialog

	/**
	 * retrieve the extension of a file name.
	 * 
	 * @param filename
	 *            Name of the file on which the extension is to be searched.
	 * @return returns extension of the filename, including the period.
	 * 
	 */
	private String getExtension(String filename) {
		String extension = "";
		// A period at index 0 is not treated as an extension, so ".cfg" gives an empty extension
		// while "a.b.pdf" gives ".pdf".
		int lastIndexOfPeriod = filename.lastIndexOf(".");
		if (lastIndexOfPeriod > 0)
			extension = filename.substring(lastIndexOfPeriod);
		return extension;
	}

	/**
	 * used in creating the temporary file the attachment is stored in.
	 * 
	 * @param extension
	 *            the filename extension required for creation of the named file.
	 * @return returns file object to be downloaded to, or null if there is no
	 *         temporary directory.
	 */
	private File createAttachmentFile(String extension) throws IOException {

		File attachFile = null;

		String desktopPath = LibraryLoader.setupTempDir();
		if (desktopPath != null && !desktopPath.equals("")) {
			// The name is the temp directory path, then "mrk", then the current time in hex, then
			// the extension; the directory path is used as returned, so it must already end with a
			// separator. The name is kept in attachment so write() can find the file again.
			attachment = desktopPath + "mrk"
					+ Long.toHexString(System.currentTimeMillis()) + extension;

			// creating a file descriptor:
			attachFile = new File(attachment);

			// deleting on exit:
			attachFile.deleteOnExit();
		}

		return attachFile;
	}

	/**
	 * used in fetching the attached document through the markup bean and
	 * saving it as the attachment.
	 * 
	 * @param docId
	 *            document identifier of the file to be downloaded.
	 */
	private void fetchAttachment(DocID docId) {

		try {
			InputStream in = getEntitySpec().getMarkupBean()
					.getDocumentDataHandler().getInputStream(
							docId);
			// A null stream means there is no data, and nothing is written; the stream is closed
			// even if saving fails.
			if (in != null) {
				try {
					saveAttachment(in, docId);
				} finally {
					in.close();
				}
			}
		} catch (IOException iexp) {
			Messages.msg("Unable to save attachement!");
		}
	}// end of fetchAttachement()

	/**
	 * used to save the attachement to a temporary directory
	 * 
	 * @param docId Document Id of the attachement
	 */

	private void saveAttachment(InputStream in, DocID docId) throws IOException {
		// docName is updated from the fetched document so a later write() stores the matching
		// name.
		docName = docId.getDocName();
		File atfile = createAttachmentFile(getExtension(docName));
		if (atfile != null) {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(
					atfile));
			try {
				byte[] buf = new byte[128 * 1024];
				int nread, totalRead;
				totalRead = 0;
				// Copies until read returns zero or end of stream; totalRead is counted but not
				// used.
				while ((nread = in.read(buf)) > 0) {
					out.write(buf, 0, nread);
					totalRead += nread;
				}// end while
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Returns the entity type.
	 * 
	 * @return the entity type
	 */
	public int getEntityType() {
		return 10;
	}

	/**
	 * Read the hyperlink from a converted input stream.
	 * 
	 * @param in
	 *            the converted input stream
	 * @throws IOException
	 */
	public void read(ConvertedInputStream in) throws IOException {
		setInsertionPointValue(in.readPoint());
		linkName = readString(in);
		docIdString = readString(in);
		docId = DocID.parseDocID(docIdString);
		docName = readString(in);
		comment = readString(in);
		startApp = in.readShort();
		description = readString(in);
		short s = in.readShort();
		// the old type 2 is read as type 3 not opened in the applet
		if (s == 2) {
			linkType = 3;
			openUrlInApplet = false;
		} else {
			linkType = s;
			openUrlInApplet = true;
		}
		iconName = readString(in);
		flags = in.readShort();
		readProperties(in);
		// The embedded block exists only for type 5 links, so the type must already be read before
		// this point; reading it for other types would misalign the stream for what follows.
		if (isEmbeded()) {
			int len = in.readInt();
			if (len > 0) {
				// save the read data..
				saveEmbeddedData(in, len);
			}
		}
		created = true;
	}

	/**
	 * save data in a temporary directory, or skip it if there is none.
	 * 
	 * @param count
	 */
	private void saveEmbeddedData(InputStream in, int count) throws IOException {
		// Uses docName read earlier in read(), so the temp file keeps the extension of the
		// original document.
		File atfile = createAttachmentFile(getExtension(docName));
		if (atfile != null) {

			// open a filestream
			BufferedOutputStream bs = new BufferedOutputStream(
					new FileOutputStream(atfile));
			try {
				// The buffer is capped at 128 KiB, so a large count does not allocate the whole
				// block at once; for count 300000 the loop reads 131072, 131072, then 37856.
				byte[] bfr = new byte[Math.min(count, 128 * 1024)];
				int remaining = count;
				// read in the data fromstream
				while (remaining > 0) {
					int nread = in.read(bfr, 0, Math.min(remaining, bfr.length));
					// Stops at end of stream, leaving the file short instead of looping forever on
					// a truncated block.
					if (nread < 0)
						break;
					bs.write(bfr, 0, nread);
					remaining -= nread;
				}
			} finally {
				bs.close();
			}
		} else
			in.skip(count);
	}

	/**
	 * writes the hyperlink to converted output stream.
	 * 
	 * @param out
	 *            converted output stream
	 * @throws IOException
	 *             if there is a communication error.
	 */
	public void write(ConvertedOutputStream out) throws IOException {

		out.writePoint(getInsertionPoint2());
		writeString(out, linkName);
		writeString(out, docIdString);
		writeString(out, docName);
		writeString(out, comment);
		out.writeShort(startApp);
		writeString(out, description);

		// a type 3 link not opened in the applet is written as the old type 2
		int type;
		// Reverse of the mapping in read(): only a type 3 link not opened in the applet is written
		// as 2; every other combination writes linkType unchanged.
		if (linkType == 3 && !openUrlInApplet)
			type = 2;
		else
			type = linkType;
		out.writeShort(type);

		writeString(out, iconName);
		out.writeShort(flags);
		writeProperties(out);

		// write the embedded data
		if (isEmbeded()) {
			// Writes a zero count when the attachment file is missing, so the stream stays
			// readable and read() then skips the data step because len is not positive.
			int count = 0;
			File atfile = new File(attachment);
			if (atfile.exists()) {
				// The length is cast to int because the count is stored as an int; a file of 2 GiB
				// or more does not fit in that field.
				count = (int) atfile.length();
			}
			out.writeInt(count);
			if (count > 0) {
				// copy the file into stream
				writeFileContent(out, atfile, count);
			}
		}

	}

	private void writeFileContent(OutputStream out, File atfile, int count)
			throws IOException {
		// Reads the whole file in one buffer of count bytes, matching the count already written
		// ahead of the data; the written data has exactly count bytes even if a single read
		// returns fewer.
		BufferedInputStream bs = new BufferedInputStream(new FileInputStream(
				atfile), count);
		byte[] bfr = new byte[count];
		bs.read(bfr, 0, count);
		out.write(bfr, 0, count);
		bs.close();
	}

	/**
	 * {@inheritDoc}
	 */
	protected void markCreated() {
		created = true;
		super.markCreated();
	}

	/**
	 * Return true if the hyperlink is an embeded data type.
	 * 
	 * @return true if the hyperlink is an embedded data type
	 */
	public boolean isEmbeded() {
		return (linkType == 5);
	}

	/**
	 * localize string and return the localized string.
	 * 
	 * @param str
	 *            string to localize.
	 * @return localized string.
	 */
	private String localize(String str) {
		String strl = Resources.loadMrkDialogString(str);
		if (strl == null)
			strl = str;
		return strl;
	}

	/**
	 * return tooltip text to be used.
	 * 
	 * @param maxLen
	 *            the max length of tooltip.
	 * @return tooltip text to be used.
	 */
	public String getTooltipText(int maxLen) {
		String tooltip = "";

		// tool tip text
		if ((description != null) && (description.length() > 0)) {
			tooltip = description;
		} else if (docId != null) {
			if (isEmbeded())

				tooltip = localize("ATTACHMENT_FROM") + " "
						+ docId.getDocName();
			else
				tooltip = localize("LINK_TO") + " " + docId.getDocName();
		}// end if ((description != null) && (description.length() > 0))
		// Cuts the tooltip to maxLen characters; a negative maxLen throws.
		if (maxLen < tooltip.length())
			tooltip = tooltip.substring(0, maxLen);

		return tooltip;
	}

	/**
	 * Determines if the link URL should be opened with autovue in browser.
	 * 
	 * @return true if the URL should be opened in autovue window
	 */
	public boolean isOpenWithAutovue() {
		return (flags & 2) != 0;
	}

	/**
	 * get the control points for the entity.
	 */
	public PAN_CtlPolygon getEntityControlPoints() {
		PAN_CtlPolygon polygon = null;
		// Returns null if the page transform is invalid, and an empty polygon if linkName is null.
		if (getMarkupBean().getPageTransform().isTransformValid()) {
			polygon = new PAN_CtlPolygon(4);
			if (getLinkName() != null) {
				PAN_Rectangle bounds = getDeviceRectangleFromInsertionPoint();
				polygon.addPoint(bounds.getMinX(), bounds.getMinY());
				polygon.addPoint(bounds.getMaxX(), bounds.getMinY());
				polygon.addPoint(bounds.getMaxX(), bounds.getMaxY());
				polygon.addPoint(bounds.getMinX(), bounds.getMaxY());
			}
			getMarkupBean().getPageTransform().transform(polygon);
		}
		return polygon;
	}

	/**
	 * set the control for the entity.
	 */
	public void setEntityControlPoints(PAN_CtlPolygon points, int controlIndex) {
		if (controlIndex < 0 || controlIndex > 3) {
			// case of moving whole hyperlink
			PAN_CtlPoint transformation = getControlPoints().points[0];
			transformation.subtract(points.points[0]);
			PAN_CtlPoint cpt = getInsertionPoint2();
			getMarkupBean().worldToDevice(cpt);
			cpt = getMarkupBean().getPageTransform().transform(cpt, cpt);
			cpt.subtract(transformation);
			cpt = getMarkupBean().getPageTransform().inverseTransform(cpt, cpt);
			getMarkupBean().deviceToWorld(cpt);
			setInsertionPointValue(cpt);
		} else {
			// case of resizing by one corner: the new bounds span the moved
			// corner and the opposite one

			PAN_CtlPolygon newpoints = new PAN_CtlPolygon();
			// index of the opposite corner
			int idx = controlIndex + 2;
			if (idx > 3)
				idx = idx - 4;
			newpoints.addPoint(points.points[controlIndex]);
			newpoints.addPoint(points.points[idx]);
			// undo the page transform
			getMarkupBean().getPageTransform().inverseTransform(newpoints);
			// change coordinate to logical

			getMarkupBean().deviceToWorld(newpoints);

			setBoundingRect(newpoints.getBounds());
		}
	}

	/**
	 * get the bounding rectangle for an entity.
	 */
	public PAN_CtlRange getEntitiesDeviceBoundingRect() {
		// the bounding rectangle for hyperlinks is always in device coordinates
		return getEntityDeviceBoundingRect();
	}

	/**
	 * get the bounding rectangle for an entity.
	 */
	public PAN_CtlRange getEntityDeviceBoundingRect() {
		// the bounding rectangle for hyperlinks is always in device coordinates
		PAN_Rectangle rect = getDeviceRectangleFromInsertionPoint();

		// add offset for the label
		rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), rect
				.getHeight() + 12);
		return new PAN_CtlRange(rect);
	}

	/**
	 * Set the link type when the hyperlink is loaded by name.
	 */
	void setLinkTypeByName(String linkTypeStr) {
		if (linkTypeStr == null)
			return;
		// Only "Attachment", in any case, changes the type; other names leave linkType unchanged.
		if (linkTypeStr.equalsIgnoreCase("Attachment"))
			this.linkType = 5;
	}

	public boolean defineForNesting(MarkupEntity e) {
		// place the hyperlink at the center of e.
		PAN_CtlPoint cpt = e.getBoundingRect().center(null);
		setInsertionPointValue(cpt);
		// show the hyperlink dialog, modeless
		boolean ok = showDialog(0, 0, 0);
		if (ok)
			created = true;
		return ok;
	}
}// end class MarkupHyperlink
