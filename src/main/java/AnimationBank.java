/*
 * Loads animation data from .anj resources into parallel arrays and draws frames of it by clipping
 * and blitting images. load keeps the previous set aside, reuses any AnimationData whose id
 * matches an old one, and reads the rest through the shared input stream. It then builds one Image
 * per distinct image name, reusing old Images whose name matches, and finally drops the old set.
 * Image names are stored once in strings, and animations refer to them by index. Callers turn ids
 * into indices with indexOfId and indexOfSequence, choose a part with findPartIndex, then draw or
 * query hit boxes with those indices.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationBank
{
	/**
	 * Every .anj resource must begin with this int; a mismatch stops loadAnimations.
	 */
	public static final int MAGIC_NUMBER = 1634349568;
	/**
	 * Stream of the resource being read; AnimationData.readData reads from it, so it is only
	 * usable while loadAnimations has one open.
	 */
	private DataInputStream input;
	private String resourceName;
	
	private int animationCount;
	private short[] animationIds;
	private AnimationData[] animations;
	private int stringCount;
	/**
	 * Distinct image names. Only the first stringCount entries are in use, and the array may be
	 * longer. AnimationData.linkIndices hold indices into it, and images runs parallel to it.
	 */
	private String[] strings;
	private Image[] images;
	/**
	 * The old fields hold the previous load's set between stashPrevious and clearPrevious, so that
	 * loadAnimations and mapImages can reuse its entries.
	 */
	private int oldCount;
	private short[] oldIds;
	private AnimationData[] oldAnimations;
	private int oldStringCount;
	private String[] oldStrings;
	private Image[] oldImages;
	
	public AnimationBank() {}
	
	/**
	 * sequenceIds must hold at least n entries. stashPrevious runs before the new arrays replace
	 * the old ones. loadAnimations must fill strings before mapImages sizes images from
	 * stringCount. clearPrevious comes last because mapImages still reads oldStrings and
	 * oldImages.
	 */
	public void load(int n, short[] sequenceIds)
	{
		stashPrevious();
		animationCount = n;
		animationIds = new short[n];
		animations = new AnimationData[n];
		// Starts with n slots; internString grows it one slot at a time when the animations bring
		// more names.
		strings = new String[n];
		
		for (int t = 0; t < n; t++)
		{
			animationIds[t] = sequenceIds[t];
		}
		// Free-memory readings are taken right after System.gc() around each loading stage.
		runtime = Runtime.getRuntime();
		System.gc();
		this.memoryMark = runtime.freeMemory();
		this.loadAnimations();
		System.out.println("---------------------------------------------");
		System.gc();
		this.memoryMark -= this.runtime.freeMemory();
		this.memoryMark = this.runtime.freeMemory();
		this.mapImages();
		System.out.println("---------------------------------------------");
		System.gc();
		this.memoryMark -= this.runtime.freeMemory();
		this.clearPrevious();
	}
	
	/**
	 * With animations null, the next stashPrevious keeps nothing old, so a load after unload
	 * rereads every file and image.
	 */
	public void unload()
	{
		this.animations = null;
		this.animationIds = null;
		this.strings = null;
		this.images = null;
		System.gc();
	}
	
	/**
	 * Reads exactly length bytes and decodes them with the platform default encoding; a short
	 * stream throws EOFException, which readData catches.
	 */
	private String readString(int length) throws Exception
	{
		byte[] buffer = new byte[length];
		
		for (int t = 0; t < length; t++)
		{
			buffer[t] = this.input.readByte();
		}
		
		return new String(buffer, 0, length);
	}
	
	/**
	 * Maps an id to its position in GameConstants.effectIds, counted from one. An id at index 0
	 * gives "effect1", so loadAnimations opens effect1.anj. Returns null when the id is not in the
	 * table.
	 */
	private String getEffectName(short id)
	{
		int t = 0;
		while (id != GameConstants.effectIds[t])
		{
			t++;
			if (t == GameConstants.effectIds.length) return null;
		}
		return "effect" + (t + 1);
	}
	
	/**
	 * Returns the index of s among the first stringCount names and appends s if it is absent.
	 * Example: with {"a","b"} and stringCount 2, "b" returns 1, while "c" grows a full array to 3
	 * and returns 2.
	 */
	private int internString(String s)
	{
		int t = 0;
		// An empty table takes s at slot 0 and skips the search, because the loop below only
		// checks against stringCount after its first step.
		if (this.stringCount == 0)
		{
			this.strings[0] = s;
			stringCount++;
			return t;
		}
		
		while (!s.equals(this.strings[t]))
		{
			t++;
			if (t == this.stringCount) break;
		}
		
		if (t == this.stringCount) {
			// Grows by exactly one slot, copying the existing names, and only when every slot is
			// in use.
			if (this.stringCount == this.strings.length)
			{
				String[] newStrings = new String[this.strings.length+1];
				for (int j = 0; j < this.strings.length; j++)
				{
					newStrings[j] = this.strings[j];
				}
				this.strings = newStrings;
				newStrings = null;
			}
			this.strings[t] = s;
			stringCount++;
		}
		
		return t;
	}
	
	/**
	 * Scratch values for drawAnimation: the frame being drawn and the part used by its current
	 * layer.
	 */
	private int currentFrame;
	private int currentPart;
	/**
	 * Moves the current set into the old fields only when one exists. Either way the counts
	 * restart at zero, so the new load begins with an empty string table.
	 */
	private void stashPrevious()
	{
		if (this.animations != null)
		{
			this.oldCount = this.animationCount;
			this.oldIds = this.animationIds;
			this.oldAnimations = this.animations;
			this.oldStringCount = this.stringCount;
			this.oldStrings = this.strings;
			this.oldImages = this.images;
			this.animationIds = null;
			this.animations = null;
			this.strings = null;
			this.images = null;
		}
		this.animationCount = 0;
		this.stringCount = 0;
	}
	/**
	 * Drops the old set once load has reused what it needs, so the rest can be collected.
	 */
	private void clearPrevious()
	{
		this.oldCount = 0;
		this.oldIds = null;
		this.oldAnimations = null;
		this.oldStringCount = 0;
		this.oldStrings = null;
		this.oldImages = null;
	}
	private Runtime runtime;
	private long memoryUsed;
	private long memoryMark;
	
	/**
	 * In the first pass, an id that was in the previous set takes over its AnimationData, and each
	 * link index is re-interned into the new table because the old index pointed into oldStrings.
	 * The data object is shared, so its linkIndices are rewritten in place. In the second pass,
	 * each slot still null is read from its resource.
	 */
	private void loadAnimations()
	{
		for (int q = 0; q < this.animationCount; q++)
		{
			for (int t = 0; t < this.oldCount; t++)
			{
				if (this.animationIds[q] == this.oldIds[t])
				{
					this.animations[q] = this.oldAnimations[t];
					for (int j = 0; j < this.oldAnimations[t].linkCount; j++)
					{
						this.animations[q].linkIndices[j] = this.internString(this.oldStrings[this.oldAnimations[t].linkIndices[j]]);
					}
					break;
				}
			}
		}
		// Old data that was not reused is released here, before any new file is read.
		this.oldAnimations = null;
		
		for (int q = 0; q < this.animationCount; q++)
		{
			if (this.animations[q] == null)
			{
				this.animations[q] = new AnimationData();
				this.resourceName = this.getEffectName(this.animationIds[q]);
				try
				{
					this.input = new DataInputStream(getClass().getResourceAsStream(this.resourceName + ".anj"));
				}
				catch (Exception e)
				{
					// A failed open leaves this slot null, so readData is skipped for it.
					animations[q] = null;
				}
				try
				{
					// A header mismatch ends the whole loop: this slot keeps its empty
					// AnimationData and later unfilled slots stay null.
					if (this.input.readInt() != MAGIC_NUMBER) break;
				}
				catch (IOException e) {}
				System.gc();
				this.memoryUsed = this.runtime.freeMemory();
				if (this.animations[q] != null)
				{
					try
					{
						// readData reads through this.input, so it must run while the stream is
						// open and positioned past the header.
						this.animations[q].readData();
					}
					catch (Exception e) {}
				}
				System.gc();
				this.memoryUsed -= this.runtime.freeMemory();
				try
				{
					this.input.close();
					this.input = null;
				}
				catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Needs the final stringCount from loadAnimations. An Image whose name was also in the
	 * previous table is taken over; every other name is loaded through ImageLoader, once per
	 * distinct name.
	 */
	private void mapImages()
	{
		ImageLoader loader = new ImageLoader();
		this.images = new Image[this.stringCount];
		
		for (int q = 0; q < this.stringCount; q++)
		{
			for (int t = 0; t < this.oldStringCount; t++)
			{
				if (this.strings[q].equals(this.oldStrings[t]))
				{
					this.images[q] = this.oldImages[t];
					break;
				}
			}
		}

		this.oldImages = null;
		
		for (int q = 0; q < this.stringCount; q++)
		{
			if (this.images[q] == null)
			{
				System.gc();
				this.memoryUsed = this.runtime.freeMemory();
				this.images[q] = loader.loadImage(this.strings[q]);
				System.gc();
				this.memoryUsed -= this.runtime.freeMemory();
			}
		}
		loader = null;
	}
	
	/**
	 * Linear search over animationIds; an absent id returns 0, the same as the first entry.
	 */
	public int indexOfId(short id)
	{
		int t = 0;
		while (id != this.animationIds[t])
		{
			t++;
			if (t == this.animationCount) return 0;
		}
		
		return t;
	}
	
	/**
	 * The same search over one animation's sequence ids; an absent sequence also gives 0.
	 */
	public int indexOfSequence(int anim, int sequence)
	{
		int t = 0;
		while (sequence != this.animations[anim].sequenceId[t])
		{
			t++;
			if (t == this.animations[anim].sequenceCount) return 0;
		}
		
		return t;
	}
	
	public int getSequenceLength(int anim, int sequence)
	{
		return this.animations[anim].sequenceLength[sequence];
	}
	
	/**
	 * Looks in the frame shown at this sequence part for a hit box with this id. Returns its slot
	 * for getXOffset and the other box getters, or -1 when the frame has no boxes or none matches.
	 */
	public int findFrameSlot(int anim, int sequence, int part, int box)
	{
		if (this.animations[anim].frameBoxCount[this.animations[anim].sequenceFrames[sequence][part]] == 0) return -1;
		int t = 0;
		while (box != this.animations[anim].boxIds[this.animations[anim].sequenceFrames[sequence][part]][t])
		{
			t++;
			if (t == this.animations[anim].frameBoxCount[this.animations[anim].sequenceFrames[sequence][part]]) return -1;
		}
		return t;
	}
	
	/**
	 * index is a slot from findFrameSlot; offsets are signed bytes.
	 */
	public byte getXOffset(int anim, int sequence, int part, int index)
	{
		return this.animations[anim].boxX[this.animations[anim].sequenceFrames[sequence][part]][index];
	}
	
	public byte getYOffset(int anim, int sequence, int part, int index)
	{
		return this.animations[anim].boxY[this.animations[anim].sequenceFrames[sequence][part]][index];
	}
	
	public byte getBoxWidth(int anim, int sequence, int part, int index)
	{
		return this.animations[anim].boxWidth[this.animations[anim].sequenceFrames[sequence][part]][index];
	}
	
	public byte getBoxHeight(int anim, int sequence, int part, int index)
	{
		return this.animations[anim].boxHeight[this.animations[anim].sequenceFrames[sequence][part]][index];
	}
	
	/**
	 * Returns the last part whose start time is not after time. Example: with times {0, 5, 10},
	 * time 7 stops at t = 2 and gives 1. Any time of 10 or more gives 2, and a time below the
	 * first start gives -1.
	 */
	public short findPartIndex(int anim, int sequence, int time)
	{
		short t = 0;
		
		while (t < this.animations[anim].sequenceLength[sequence])
		{
			if (time < this.animations[anim].sequenceTimes[sequence][t]) return (short) (t-1);
			t++;
		}
		
		return (short) (t-1);
	}
	
	public void drawAnimation(Graphics g, int x, int y, int anim, int sequence, int part)
	{
		// A part past the end of the sequence wraps to the first part.
		if (part >= this.animations[anim].sequenceLength[sequence])
		{
			part = 0;
		}
		this.currentFrame = this.animations[anim].sequenceFrames[sequence][part];
		// Layers are drawn in stored order, so later layers cover earlier ones. A layer picks a
		// part, the part's kind picks a link, and the link picks the shared Image.
		for (int t = 0; t < this.animations[anim].frameLayerCount[this.currentFrame]; t++)
		{
			this.currentPart = this.animations[anim].layerImage[this.currentFrame][t];
			// Layers whose image is not loaded, as after releaseImages, are skipped.
			if (this.images[this.animations[anim].linkIndices[this.animations[anim].partKinds[this.currentPart]]] == null) continue;
			// The clip covers the part's width and height at its screen position, and the whole
			// image is drawn shifted back by partLeft and partTop. Only the part's source
			// rectangle shows.
			g.setClip(x + this.animations[anim].frameOffsetX[this.currentFrame] + this.animations[anim].layerX[this.currentFrame][t], y + this.animations[anim].frameOffsetY[this.currentFrame] + this.animations[anim].layerY[this.currentFrame][t], this.animations[anim].partWidth[this.currentPart], this.animations[anim].partHeight[this.currentPart]);
			g.drawImage(this.images[this.animations[anim].linkIndices[this.animations[anim].partKinds[this.currentPart]]],
					x + this.animations[anim].frameOffsetX[this.currentFrame] + this.animations[anim].layerX[this.currentFrame][t] - this.animations[anim].partLeft[this.currentPart],
					y + this.animations[anim].frameOffsetY[this.currentFrame] + this.animations[anim].layerY[this.currentFrame][t] - this.animations[anim].partTop[this.currentPart],
					Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Reloads every name through ImageLoader into a new array sized to stringCount, with no reuse.
	 */
	public void loadAllImages()
	{
		ImageLoader loader = new ImageLoader();
		this.images = new Image[this.stringCount];
		for (int t = 0; t < this.stringCount; t++)
		{
			this.images[t] = loader.loadImage(this.strings[t]);
		}
		loader = null;
	}
	
	/**
	 * Keeps the names, so loadAllImages can rebuild the images later; until then drawAnimation
	 * skips every layer.
	 */
	public void releaseImages()
	{
		for (int t = 0; t < this.stringCount; t++)
		{
			this.images[t] = null;
		}
	}
	
	/**
	 * Holds one animation file's contents as parallel arrays indexed by part, frame, layer, box
	 * and sequence. Values in sequenceFrames index the frame arrays, and layerImage values index
	 * the part arrays.
	 */
	private final class AnimationData
	{
		//image names
		private byte linkCount;
		private int[] linkIndices;
		
		//image parts: kind and source rectangle
		private short partCount;
		private byte[] partKinds;
		private short[] partLeft;
		private short[] partTop;
		private short[] partWidth;
		private short[] partHeight;
		
		//frames
		private short frameTotal;
		private byte[] frameOffsetX;
		private byte[] frameOffsetY;
		private byte[] frameLayerCount;
		private byte[][] layerImage;
		private byte[][] layerX;
		private byte[][] layerY;
		private byte[][] layerFlag;
		
		//hit boxes
		private byte[] frameBoxCount;
		private byte[][] boxIds;
		private byte[][] boxX;
		private byte[][] boxY;
		private byte[][] boxWidth;
		private byte[][] boxHeight;
		
		//sequences
		private int sequenceCount;
		private short[] sequenceId;
		private short[] sequenceLength;
		private short[][] sequenceTimes;
		private short[][] sequenceFrames;
		
		private AnimationData()
		{
			
		}
		
		/**
		 * Reads, in order: link names, parts, frames with their hit boxes and layers, then
		 * sequences. Any exception is printed and swallowed, which leaves the arrays after that
		 * point null.
		 */
		private void readData()
		{
			try
			{
				//image names
				this.linkCount = input.readByte();
				this.linkIndices = new int[this.linkCount];
				for (int t = 0; t < this.linkCount; t++)
				{
					// Each name is stored as a short length followed by that length minus 3 bytes;
					// only the name's index in the bank's table is kept.
					this.linkIndices[t] = internString(readString(input.readShort() - 3));
				}
				
				// Part fields are unsigned bytes, so each ranges from 0 to 255.
				this.partCount = (short) input.readUnsignedByte();
				this.partKinds = new byte[this.partCount];
				this.partLeft = new short[this.partCount];
				this.partTop = new short[this.partCount];
				this.partWidth = new short[this.partCount];
				this.partHeight = new short[this.partCount];
				
				for (int t = 0; t < this.partCount; t++)
				{
					this.partKinds[t] = input.readByte();
					this.partLeft[t] = (short) input.readUnsignedByte();
					this.partTop[t] = (short) input.readUnsignedByte();
					this.partWidth[t] = (short) input.readUnsignedByte();
					this.partHeight[t] = (short) input.readUnsignedByte();
				}
				
				this.frameTotal = input.readShort();
				this.frameOffsetX = new byte[this.frameTotal];
				this.frameOffsetY = new byte[this.frameTotal];
				this.frameBoxCount = new byte[this.frameTotal];
				this.boxIds = new byte[this.frameTotal][];
				this.boxX = new byte[this.frameTotal][];
				this.boxY = new byte[this.frameTotal][];
				this.boxWidth = new byte[this.frameTotal][];
				this.boxHeight = new byte[this.frameTotal][];
				this.frameLayerCount = new byte[this.frameTotal];
				this.layerImage = new byte[this.frameTotal][];
				this.layerX = new byte[this.frameTotal][];
				this.layerY = new byte[this.frameTotal][];
				this.layerFlag = new byte[this.frameTotal][];
				
				for (int t = 0; t < this.frameTotal; t++)
				{
					this.frameOffsetX[t] = input.readByte();
					this.frameOffsetY[t] = input.readByte();
					this.frameBoxCount[t] = input.readByte();
					
					// Frames without boxes keep null box arrays; findFrameSlot checks
					// frameBoxCount before reading them.
					if (this.frameBoxCount[t] > 0)
					{
						this.boxIds[t] = new byte[this.frameBoxCount[t]];
						this.boxX[t] = new byte[this.frameBoxCount[t]];
						this.boxY[t] = new byte[this.frameBoxCount[t]];
						this.boxWidth[t] = new byte[this.frameBoxCount[t]];
						this.boxHeight[t] = new byte[this.frameBoxCount[t]];
						
						for (int j = 0; j < this.frameBoxCount[t]; j++)
						{
							this.boxIds[t][j] = input.readByte();
							this.boxX[t][j] = input.readByte();
							this.boxY[t][j] = input.readByte();
							this.boxWidth[t][j] = input.readByte();
							this.boxHeight[t][j] = input.readByte();
						}
					}
					
					this.frameLayerCount[t] = input.readByte();
					this.layerImage[t] = new byte[this.frameLayerCount[t]];
					this.layerX[t] = new byte[this.frameLayerCount[t]];
					this.layerY[t] = new byte[this.frameLayerCount[t]];
					this.layerFlag[t] = new byte[this.frameLayerCount[t]];
					
					for (int j = 0; j < this.frameLayerCount[t]; j++)
					{
						this.layerImage[t][j] = input.readByte();
						this.layerX[t][j] = input.readByte();
						this.layerY[t][j] = input.readByte();
						this.layerFlag[t][j] = input.readByte();
					}
				}
				
				this.sequenceCount = input.readByte();
				this.sequenceId = new short[this.sequenceCount];
				this.sequenceLength = new short[this.sequenceCount];
				this.sequenceTimes = new short[this.sequenceCount][];
				this.sequenceFrames = new short[this.sequenceCount][];
				
				for (int t = 0; t < this.sequenceCount; t++)
				{
					this.sequenceId[t] = input.readShort();
					this.sequenceLength[t] = input.readShort();
					// Each sequence entry is a start time and a frame number, read as a pair.
					this.sequenceTimes[t] = new short[this.sequenceLength[t]];
					this.sequenceFrames[t] = new short[this.sequenceLength[t]];
					
					for (int j = 0; j < this.sequenceLength[t]; j++)
					{
						this.sequenceTimes[t][j] = input.readShort();
						this.sequenceFrames[t][j] = input.readShort();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
