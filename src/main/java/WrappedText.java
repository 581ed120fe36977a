/*
 * Wraps a string to fit a box in the current font and draws it one page at a time, optionally
 * outlined, vertically centred, or sliding against a second page. setText splits the text into
 * lines by measured width and groups them into pages of visibleLines lines. It writes each line's
 * inclusive start and end indices into segmentBounds and each page's first line number into
 * lineStarts, sharing the scan position and counters with breakLine through fields. relayout
 * recomputes the limits from the size and font and wraps the text again, and drawText reads only
 * the two tables.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText {
	
	/**
	 * Kept so relayout can wrap it again after a size or font change.
	 */
	private String text;
	private int textLength;
	int width;
	int height;
	
	public WrappedText() {
		// The font field is initialised before this body runs, so the first relayout can measure
		// with it.
		setSize(128, 128);
	}
	
	/**
	 * lineCount is left unchanged, but drawText returns at once while text is null.
	 */
	public void clear() {
		text = null;
		lineStarts = null;
		segmentBounds = null;
	}
	
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private int visibleLines;
	private int lineWidth;
	/**
	 * Sizes under 24 by 22 are ignored and keep the previous limits. Example: height 128 with a
	 * 16-pixel font gives (128 - 2) / 18 = 7 lines per page.
	 */
	private void relayout() {
		if (width < 24 || height < 22) return;
		lineWidth = width - 4;
		visibleLines = (height - 2) / (font.getHeight() + 2);
		if (text != null) setText(text);
	}
	
	private int lineCount;
	/**
	 * lineStarts[p] is the number of lines before page p, so page p holds lines lineStarts[p] to
	 * lineStarts[p+1] - 1; lineCount counts pages.
	 */
	private int[] lineStarts;
	/**
	 * Line i is the text from segmentBounds[2i] through segmentBounds[2i+1], with the end
	 * inclusive.
	 */
	private int[] segmentBounds;
	private int currentWidth;
	private int wordLength;
	private int wordWidth;
	/**
	 * Scan state of setText shared with breakLine. pos is the index being read and currentWidth
	 * the width already on the line. lineChars counts lines closed on the current page, and
	 * charTotal counts lines on closed pages.
	 */
	private int pos;
	private int lineChars;
	private int charTotal;
	private int segmentIndex;
	private int lineIndex;
	// escaped is 1 when the break comes from a "/n" marker, which is left out of the segment
	private void breakLine(int escaped) {
		// Closes the line ending at pos, starts the next at pos + 1, then closes the page when it
		// is full. Example for "ab/ncd": at the n, pos is 3, so the first line ends at 1 ("ab")
		// and the next starts at 4.
		lineChars++;
		currentWidth = 0;
		segmentBounds[++segmentIndex] = pos - (escaped<<1);
		segmentBounds[++segmentIndex] = pos + 1;
		if (lineChars == visibleLines) {
			lineCount++;
			charTotal += lineChars;
			lineStarts[++lineIndex] = charTotal;
			lineChars = 0;
		}
	}
	public void setText(String text) {
		this.text = text;
		textLength = text.length();
		
		// Empty text leaves the old tables in place; lineCount 0 makes drawText draw nothing.
		if (textLength == 0) {
			lineCount = 0;
			return;
		}
		
		lineStarts = new int[textLength+1];
		segmentBounds = new int[textLength << 1];
		pos = 0;
		wordLength = 0;
		wordWidth = 0;
		currentWidth = 0;
		lineChars = 0;
		charTotal = 0;
		lineIndex = 0;
		segmentIndex = 0;
		lineStarts[lineIndex] = 0;
		segmentBounds[segmentIndex] = 0;
		lineCount = 0;
		
		while (pos < textLength) {
			String ch = text.substring(pos, pos+1);
			// Runs of characters from A to z in code order are measured as words; this range also
			// includes the few symbols between Z and a.
			if (ch.compareTo("A") >= 0 && ch.compareTo("z") <= 0) {
				wordLength = 1;
				while (pos+wordLength < textLength && text.substring(pos+wordLength, pos+wordLength+1).compareTo("A") >= 0 && text.substring(pos+wordLength, pos+wordLength+1).compareTo("z") <= 0) {
					wordLength++;
				}
				wordWidth = font.substringWidth(text, pos, wordLength);
				// A word wider than a whole line is split character by character, wherever the
				// next character would overflow.
				if (wordWidth > lineWidth) {
					for (int t = 0; t < wordLength; t++) {
						ch = text.substring(pos, pos+1);
						wordWidth = font.stringWidth(ch);
						if (currentWidth + wordWidth > lineWidth) {
							// pos is moved back for breakLine so the line ends before this
							// character, which then starts the new line.
							pos--;
							breakLine(0);
							pos++;
							currentWidth = wordWidth;
						} else {
							currentWidth += wordWidth;
						}
						pos++;
					}
				} else {
					// A word that fits a line but not the rest of this one moves whole to the next
					// line. After pos-- the break ends before the word, and pos then jumps past
					// it.
					if (currentWidth + wordWidth > lineWidth) {
						pos--;
						breakLine(0);
						pos += wordLength + 1;
						currentWidth = wordWidth;
						continue;
					}
					pos += wordLength;
					currentWidth += wordWidth;
					continue;
				}
			} else if (ch.equals("/")) {
				// "/n" forces a line break, "/p" a page break
				pos++;
				if (pos < textLength) {
					ch = text.substring(pos, pos+1);
					if (ch.equals("n")) {
						// A marker at the very end closes no extra line: pos steps back onto the
						// slash, and the final block below ends the last line before it.
						if (pos == textLength - 1) {
							pos--;
							break;
						}
						breakLine(1);
					} else if (ch.equals("p")) {
						if (pos == textLength - 1) {
							pos--;
							break;
						}
						// Closes the line without the marker, as breakLine(1) does, then closes
						// the page even if it has fewer than visibleLines lines.
						lineChars++;
						currentWidth = 0;
						segmentBounds[++segmentIndex] = pos - 2;
						segmentBounds[++segmentIndex] = pos + 1;
						lineCount++;
						charTotal += lineChars;
						lineStarts[++lineIndex] = charTotal;
						lineChars = 0;
					} else {
						// Any other character after a slash makes the slash plain text. pos
						// returns to the slash, and the step below moves on to the following
						// character, which is then scanned normally.
						pos--;
						currentWidth += font.stringWidth("/");
						if (currentWidth >= lineWidth) {
							if (currentWidth > lineWidth) pos--;
							breakLine(0);
						}
					}
					pos++;
				}
			} else {
				currentWidth += font.stringWidth(ch);
				if (currentWidth >= lineWidth) {
					// On overflow the line ends before this character, which is rescanned on the
					// new line; on an exact fit the line ends with it.
					if (currentWidth > lineWidth) {
						pos--;
					}
					breakLine(0);
				}
				pos++;
			}
		}
		// Closes the last unfinished line and its page; the + 1 counts that line.
		if (lineChars != 0 || currentWidth != 0) {
			lineCount++;
			charTotal += lineChars+1;
			segmentBounds[++segmentIndex] = pos-1;
			lineStarts[++lineIndex] = charTotal;
		}
	}

	public void setFont(Font font) {
		this.font = font;
		relayout();
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		relayout();
	}

	
	public int getLineCount() {
		// Reports at least one page, even for empty text.
		return Math.max(1, lineCount);
	}
	
	/**
	 * Pixel height of page l's rows, each one font height plus 2.
	 */
	public int getPageHeight(int l) {
		return (font.getHeight() + 2) * (lineStarts[l+1] - lineStarts[l]);
	}
	
	/**
	 * Pixels left under the last whole row, for vertical directions 0 and 2. With height 128 and
	 * an 18-pixel row this is 2.
	 */
	public int getSlack(int vd) {
		switch (vd) {
		case 0:
		case 2:
			return height % (font.getHeight() + 2);
		default:
			return 0;
		}
	}
	
	// Draws page l; while ol is a valid page, pages l and ol slide in direction vd by cp/op of the way
	public void drawText(Graphics g, int left, int top, int ca, int oa, int l, int ol, int cp, int op, int vd, boolean cd, boolean dc) {
		// ca and oa are the text and outline colours, and a negative oa means no outline. dc
		// centres the page vertically and cd clips to the box. While sliding, direction 0 moves
		// page l up with ol following from below; 1 moves right, 2 down and 3 left. cp past op, or
		// an unknown direction, draws nothing.
		int dx1 = 0;
		int dx2 = 0;
		int dy1 = 0;
		int dy2 = 0;
		if (text == null) return;
		if (textLength == 0) return;
		if (l >= lineCount) return;
		
		g.setColor(ca);
		g.setFont(font);
		if (cd)
			g.setClip(left, top, width, height);
		for (int t = 0; t < lineStarts[l+1] - lineStarts[l]; t++) {
			if (ol > -1 && ol < lineCount) {
				if (cp > op) return;
				switch (vd) {
				case 0:
					if (dc) {
						dy1 = -(height*cp)/op;
						dy2 = height + dy1;
					} else {
						// Without centring, the slide distance leaves out the slack, so at cp
						// equal to op the incoming page's rows land at dy2 = 0, where a static
						// page would be.
						dy1 = -((height-getSlack(vd))*cp)/op;
						dy2 = height + dy1 - getSlack(vd);
					}
					break;
				case 1:
					dx1 = (width*cp)/op;
					dx2 = -width + dx1;
					break;
				case 2:
					if (dc) {
						dy1 = (height*cp)/op;
						dy2 = -height + dy1;
					} else {
						dy1 = ((height-getSlack(vd))*cp)/op;
						dy2 = -height + dy1 + getSlack(vd);
					}
					break;
				case 3:
					dx1 = -(width*cp)/op;
					dx2 = width + dx1;
					break;
				default:
					return;
				}
				if (oa < 0) {
					// Vertical centring puts the block at top + (height - rows * row height) / 2;
					// 3 rows of 18 pixels in 128 start 37 pixels down.
					if (dc)
						g.drawString(text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1)+dx1, top+((height - (lineStarts[l+1] - lineStarts[l])*(font.getHeight() + 2))>>1)+t*(font.getHeight() + 2)+dy1, Graphics.HCENTER | Graphics.TOP);
					else
						g.drawString(text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1)+dx1, top+t*(font.getHeight() + 2)+dy1, Graphics.HCENTER | Graphics.TOP);
				} else {
					if (dc)
						drawOutlinedString(g, text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1)+dx1, top+((height - (lineStarts[l+1] - lineStarts[l])*(font.getHeight() + 2))>>1)+t*(font.getHeight() + 2)+dy1, Graphics.HCENTER | Graphics.TOP, ca, oa);
					else
						drawOutlinedString(g, text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1)+dx1, top+t*(font.getHeight() + 2)+dy1, Graphics.HCENTER | Graphics.TOP, ca, oa);
				}
			} else {
				if (oa < 0) {
					if (dc)
						g.drawString(text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1), top+((height - (lineStarts[l+1] - lineStarts[l])*(font.getHeight() + 2))>>1)+t*(font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
					else
						g.drawString(text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1), top+t*(font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP);
				} else {
					if (dc)
						drawOutlinedString(g, text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1), top+((height - (lineStarts[l+1] - lineStarts[l])*(font.getHeight() + 2))>>1)+t*(font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP, ca, oa);
					else
						drawOutlinedString(g, text.substring(segmentBounds[(t+lineStarts[l])<<1],segmentBounds[((t+lineStarts[l])<<1)+1]+1), left+(width>>1), top+t*(font.getHeight() + 2), Graphics.HCENTER | Graphics.TOP, ca, oa);
				}
			}
		}
		// The other page uses the offsets worked out in the loop above.
		if (ol > -1 && ol < lineCount && cp <= op) {
			for (int t = 0; t < lineStarts[ol+1] - lineStarts[ol]; t++) {
				if (oa < 0) {
					if (dc)
						g.drawString(text.substring(segmentBounds[(t+lineStarts[ol])<<1],segmentBounds[((t+lineStarts[ol])<<1)+1]+1), left+(width>>1)+dx2, top+((height - (lineStarts[ol+1] - lineStarts[ol])*(font.getHeight() + 2))>>1)+t*(font.getHeight() + 2)+dy2, Graphics.HCENTER | Graphics.TOP);
					else
						g.drawString(text.substring(segmentBounds[(t+lineStarts[ol])<<1],segmentBounds[((t+lineStarts[ol])<<1)+1]+1), left+(width>>1)+dx2, top+t*(font.getHeight() + 2)+dy2, Graphics.HCENTER | Graphics.TOP);
				} else {
					if (dc)
						drawOutlinedString(g, text.substring(segmentBounds[(t+lineStarts[ol])<<1],segmentBounds[((t+lineStarts[ol])<<1)+1]+1), left+(width>>1)+dx2, top+((height - (lineStarts[ol+1] - lineStarts[ol])*(font.getHeight() + 2))>>1)+t*(font.getHeight() + 2)+dy2, Graphics.HCENTER | Graphics.TOP, ca, oa);
					else
						drawOutlinedString(g, text.substring(segmentBounds[(t+lineStarts[ol])<<1],segmentBounds[((t+lineStarts[ol])<<1)+1]+1), left+(width>>1)+dx2, top+t*(font.getHeight() + 2)+dy2, Graphics.HCENTER | Graphics.TOP, ca, oa);
				}
			}
		}
		// With no progress, no centring and direction 2, the page after l is drawn below it,
		// starting where the slack begins.
		if (cp == 0 && !dc) {
			if (vd == 2 && l+1 > -1 && l+1 < lineCount) {
				for (int t = 0; t < lineStarts[l+2] - lineStarts[l+1]; t++) {
					if (oa < 0) {
						g.drawString(text.substring(segmentBounds[(t+lineStarts[l+1])<<1],segmentBounds[((t+lineStarts[l+1])<<1)+1]+1), left+(width>>1), top+t*(font.getHeight() + 2)+height+dy1-getSlack(vd), Graphics.HCENTER | Graphics.TOP);
					} else {
						drawOutlinedString(g, text.substring(segmentBounds[(t+lineStarts[l+1])<<1],segmentBounds[((t+lineStarts[l+1])<<1)+1]+1), left+(width>>1), top+t*(font.getHeight() + 2)+height+dy1-getSlack(vd), Graphics.HCENTER | Graphics.TOP, ca, oa);
					}
				}
			}
		}
		
		// Resets the clip to a fixed 128 by 128 area rather than this box's size.
		g.setClip(0, 0, 128, 128);
	}
	/**
	 * Draws the outline colour at four one-pixel offsets, then the text colour on top; the
	 * graphics colour is left at ca.
	 */
	public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int ca, int oca) {
		g.setColor(oca);
		g.drawString(s,x-1,y,anchor);
		g.drawString(s,x+1,y,anchor);
		g.drawString(s,x,y-1,anchor);
		g.drawString(s,x,y+1,anchor);
		g.setColor(ca);
		g.drawString(s,x,y,anchor);
	}
}
