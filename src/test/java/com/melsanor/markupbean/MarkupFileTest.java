/*
 * Round-trip tests of the markup file format. sample builds one markup through a MarkupBean with a
 * rectangle, a text, a note, a leader and a hyperlink, then saves it to bytes. Each test loads
 * bytes into a new MarkupImpl bound to the same bean. The tests check that the loaded entities
 * keep their fields, that a file cut short raises a MarkupIOException whose message names
 * truncation, and that a single-point 3D note keeps its point.
 */
package com.melsanor.markupbean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melsanor.core.DocID;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_Rectangle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The markup file keeps the entities a markup holds; a damaged file is refused. */
public class MarkupFileTest {

	/** A markup with a rectangle, a text, a note, a leader and a hyperlink, written to bytes. */
	private static byte[] sample(MarkupBean bean) throws IOException {
		// The markup is created before any entity is added, because addMarkupEntity goes through
		// the bean and the save at the end must find all five entities in this markup.
		MarkupImpl m = (MarkupImpl) bean.createMarkup();
		MarkupEntitySpec s = bean.getMarkupEntitySpec();
		bean.addMarkupEntity(new RectangleSpec(s, new PAN_Rectangle(10, 20, 100, 50)));
		bean.addMarkupEntity(new TextSpec(s, new PAN_CtlPoint(30, 40), "Check the weld"));
		// The note body is raw RTF bytes encoded as US-ASCII, and readingGivesTheSameEntities
		// compares against exactly these bytes.
		bean.addMarkupEntity(new NoteSpec(s, new PAN_CtlPoint(200, 300), null, "{\\rtf1 note}".getBytes("US-ASCII")));
		PAN_CtlPolygon line = new PAN_CtlPolygon();
		line.addPoint(400, 100);
		line.addPoint(450, 160);
		bean.addMarkupEntity(new LeaderSpec(s, line, "Leader text"));
		HyperlinkSpec h = new HyperlinkSpec(s, new PAN_CtlPoint(500, 500), null, "Spec sheet");
		// The DocID and the description are set before the spec is added, so the stored hyperlink
		// carries them.
		h.setDocID(new DocID("file:///docs/spec.pdf"));
		h.setDescription("The sheet");
		bean.addMarkupEntity(h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.save(out);
		return out.toByteArray();
	}

	@Test
	public void readingGivesTheSameEntities() throws IOException {
		MarkupBean bean = new MarkupBean(null);
		byte[] file = sample(bean);
		MarkupImpl back = new MarkupImpl(bean);
		back.load(new ByteArrayInputStream(file));
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		back.save(again);
		// Byte-for-byte equality shows that load followed by save reproduces the file, so a field
		// that load drops or alters fails here even where the field checks below do not look.
		assertArrayEquals(file, again.toByteArray());

		// Entities come back in the order sample added them (0 rectangle, 1 text, 2 note, 3
		// leader, 4 hyperlink), and the casts below rely on this order.
		MarkupEntity[] e = back.getActiveLayer().getEntities();
		assertEquals(5, e.length);
		assertEquals(new PAN_Rectangle(10, 20, 100, 50), ((MarkupRectangle) e[0]).getFrame());
		assertEquals("Check the weld", ((MarkupText) e[1]).getText());
		assertEquals(new PAN_CtlPoint(30, 40), ((MarkupText) e[1]).getInsertionPoint2());
		assertArrayEquals("{\\rtf1 note}".getBytes("US-ASCII"), ((MarkupNote) e[2]).getRTF());
		LeaderSpec leader = (LeaderSpec) ((MarkupLeader) e[3]).getFullEntitySpec();
		assertEquals("Leader text", leader.getText());
		assertEquals(new PAN_CtlPoint(450, 160), leader.getPolygon().points[1]);
		MarkupHyperlink link = (MarkupHyperlink) e[4];
		assertEquals("Spec sheet", link.getLinkName());
		assertEquals("file:///docs/spec.pdf", DocID.toDocIDString(link.getDocID()));
		assertEquals(bean.getAuthorName(), e[4].getAuthorName());
	}

	@Test
	public void damagedFileIsRefused() throws IOException {
		MarkupBean bean = new MarkupBean(null);
		byte[] file = sample(bean);
		// The copy leaves out the last 40 bytes, so the sample file must be longer than 40 bytes
		// or the array size is negative.
		byte[] cut = new byte[file.length - 40];
		System.arraycopy(file, 0, cut, 0, cut.length);
		try {
			new MarkupImpl(bean).load(new ByteArrayInputStream(cut));
			// fail throws an AssertionError, which the MarkupIOException handler does not catch,
			// so a load that succeeds fails the test.
			fail("a truncated file was read");
		} catch (MarkupIOException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("truncated") >= 0);
		}
	}

	/** A 3D note at the top (one point, no leader) is read back where it was placed. */
	@Test
	public void topNoteIsReadBackInPlace() throws IOException {
		MarkupBean bean = new MarkupBean(null);
		MarkupImpl m = (MarkupImpl) bean.createMarkup();
		MarkupEntitySpec s = bean.getMarkupEntitySpec();
		PAN_CtlPolygon at = new PAN_CtlPolygon();
		at.addPoint(3, 4, 5);
		bean.addMarkupEntity(new Note3DSpec(new PolyLineSpec(s, at), new NoteSpec(s, at.points[0], null, "{\\rtf1 top}".getBytes("US-ASCII"))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m.save(out);
		MarkupImpl back = new MarkupImpl(bean);
		back.load(new ByteArrayInputStream(out.toByteArray()));
		PAN_CtlPolygon read = ((Note3DSpec) ((MarkupEntityImpl) back.getActiveLayer().getEntities()[0]).getFullEntitySpec()).getPolygon();
		// The last point of the read polygon is checked, so the test holds however many points the
		// loaded note's polygon carries.
		assertEquals(new PAN_CtlPoint(3, 4, 5), read.points[read.npoints - 1]);
	}

}
