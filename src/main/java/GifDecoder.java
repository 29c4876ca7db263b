import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** 
 * Decodes an animated GIF (Graphic Interchange Format)
 */
public final class GifDecoder 
{
  private java.io.InputStream input;   /* input stream */
  private int status;                   /* read status code */
  private int width,height;             /* full image width,height */

  /* global color table used */
  private boolean hasGlobalTable;
  private int globalTableSize;
  private int[] globalColorTable;
  private int[] localColorTable;
  private int[] activeColorTable;
  private int backgroundIndex;          /* background color index */
  private int backgroundColor;          /* background color */
  private int savedBackgroundColor;     /* previous background color */

  /* frame parameters */
  private boolean hasLocalTable;
  private boolean interlace;
  private int localTableSize;
  private int frameLeft;
  private int frameTop;
  private int frameWidth;
  private int frameHeight;
  private int prevLeft;
  private int prevTop;
  private int prevWidth;
  private int prevHeight;

  /* frame images */
  private Image frameImage;
  private Image previousFrame;

  /* block read buffer */
  private byte[] block = new byte[256];
  private int blockSize = 0;

  /* params for control graphic extension*/
  private int disposalMethod = 0;
  private int previousDisposal = 0;
  private boolean hasTransparency = false;
  private int frameDelay = 0;
  private int transparentIndex;    /* transparent color index */

  private short[] prefix;
  private byte[] suffix;
  private byte[] pixelStack;
  private byte[] indexPixels;

  private Vector frames;     /* buffer of frames */
  private int frameCount;

  /**
   * Gets the animation frame count
   * @return the frame count
   */
  public final int getFrameCount() 
  {
    return this.frameCount;
  }

  /**
   * Gets the animation frame at specified index
   * @return the frame
   */
  public final Image getFrame(int index) 
  {
    Image ret = null;

    if(index >= 0 && index < this.frameCount) 
    {   // make sure not out of bounds
      ret = ((ImageHolder)this.frames.elementAt(index)).image;
    }

    return ret;
  }

  /**
   * Reads stream
   * @param stream to read from
   * @return a status code, 0 if successful
   */
  public final int read(java.io.InputStream stream) 
  {
    this.status = 0;
    this.frameCount = 0;
    this.frames = new Vector();    // make new vector
    this.globalColorTable = null;
    this.localColorTable = null;

    // check non-null
    if(stream != null) 
    {
      this.input = stream;
      try
      {
        readHeader();         //   read header

        if(!hasError()) 
        {
          decodeFrames();     // decode animation frames
          if(this.frameCount < 0) 
          {
            this.status = 1;    // end if less than 0 frames
          }
        }
      }
      catch(OutOfMemoryError e)
      {
        this.status = 1;
      }
    }
    else 
    {
      this.status = 2;      // set status
    }
    try 
    {
      stream.close();
    }
    catch(Exception ex) 
    {
    }
    return this.status;
  }

  /**
   * Determines if we have an error.
   * @return true if error
   */
  private boolean hasError() 
  {
    return this.status != 0;
  }

  /**
   * Reads a single byte from the input stream.
   * @return a byte
   */
  private int readByte() 
  {
    int curByte = 0;
    try 
    {
      curByte = this.input.read();
    }
    catch(Exception e) 
    {
      this.status = 1;
    }
    return curByte;
  }

  /**
   * Reads next variable length block from input.
   *
   * @return number of bytes stored in "buffer"
   */
  private int readBlock() 
  {
    this.blockSize = readByte();
    int count = 0;
    if(this.blockSize > 0) 
    {
      try 
      {
        int read = 0;
        while(count < blockSize) 
        {
          if((read = this.input.read(this.block, count, this.blockSize-count)) == -1) 
          {
            break;
          }
          count += read;
        }
      }
      catch(Exception e) 
      {
      }

      if(count < this.blockSize) 
      {
        this.status = 1;
      }
    }
    return count;
  }

  /**
   * Read color table as array.
   * @param ncolors int number of colors to read
   * @return the color table
   */
  private int[] readColorTable(int ncolors) 
  {
    int nbytes = 3 * ncolors;
    int[] tab = null;
    byte[] c = new byte[nbytes];
    int n = 0;
    try 
    {
      int read;
      while(n < nbytes && (read = this.input.read(c, n, nbytes - n)) > 0) 
      {
        n += read;
      }
    }
    catch(Exception e) 
    {
    }
    if(n < nbytes) 
    {
      this.status = 1;
    }
    else 
    {
      tab = new int[256];        // max size to avoid bounds checks
      int i = 0, j = 0;
      while(i < ncolors) 
      {
        int r = (c[j++] & 0xff);
        int g = (c[j++] & 0xff);
        int b = (c[j++] & 0xff);
        tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
      }
    }
    return tab;
  }

  /**
   * Decodes animated GIF frames
   */
  private void decodeFrames() 
  {
    boolean done = false;

    while(!done && !hasError()) 
    {
      switch(readByte()) 
      {
        case 0x21:

          switch(readByte()) 
          {
            case 0xf9:          // graphics control extension

              readByte();           // block size

              int packed = readByte();   // packed fields

              this.disposalMethod = (packed & 0x1c) >> 2;

              if(this.disposalMethod == 0) 
              {
                this.disposalMethod = 1;
              }

              this.hasTransparency = (packed & 1) != 0;
              this.frameDelay = readShort() * 10;      // delay x 1/100 sec

              this.transparentIndex = readByte();
              readByte();                               // block separator

              break;
            case 0xff:          // application extension

              readBlock();

              String id = "";

              for(int i=0; i<11; i++) 
              {
                id += (char)block[i];
              }

              if(id.equals("NETSCAPE2.0")) 
              {
                readNetscapeExtension();
              }
              else                // don't care
              {
                skipBlocks();
              }
              break;
            default:               // uninteresting extension
              skipBlocks();
              break;
          }
          break;

        case 0x2c:                      // image separator

          this.frameLeft = readShort();      // (sub)image position & size
          this.frameTop = readShort();

          this.frameWidth = readShort();
          this.frameHeight = readShort();

          int packed = readByte();

          this.hasLocalTable = (packed & 0x80) != 0;     // 1 - local color table flag
          this.interlace = (packed & 0x40) != 0;         // 2 - interlace flag

          this.localTableSize = 2 << (packed & 7);

          if(this.hasLocalTable) 
          {
            this.localColorTable = readColorTable(this.localTableSize);
            this.activeColorTable = this.localColorTable;      // make local table active
          }
          else 
          {
            this.activeColorTable = this.globalColorTable;     // make global table active
            if(this.backgroundIndex == this.transparentIndex) 
            {
              this.backgroundColor = 0;
            }
          }
          if(this.activeColorTable == null) 
          {
            this.status = 1;               // no color table defined
          }
          if(this.frameLeft < 0 || this.frameTop < 0 || this.frameWidth < 0 || this.frameHeight < 0
             || (long)this.frameWidth * this.frameHeight > Integer.MAX_VALUE)
          {
            this.status = 1;
          }
          int savedColor = 0;
          if(this.hasTransparency && !hasError()) 
          {
            savedColor = this.activeColorTable[this.transparentIndex];
            this.activeColorTable[this.transparentIndex] = 0;
          }

          if(!hasError()) 
          {         
            // decode pixel data
            int npix = this.frameWidth * this.frameHeight;
            int bits=0, code=0, count=0, datum=0;
            int data = 0, top = 0, bi=0, pi=0;

            if((this.indexPixels == null) || (this.indexPixels.length < npix)) 
            {
              this.indexPixels = new byte[npix];   // allocate new pixel array
            }
            if(this.prefix == null) 
            {
              this.prefix = new short[4096];
            }
            if(this.suffix == null) 
            {
              this.suffix = new byte[4096];
            }
            if(this.pixelStack == null) 
            {
              this.pixelStack = new byte[4097];
            }

            // initialize GIF data stream decoder
            int dataSize = readByte();
            if(dataSize > 11) 
            {
              this.status = 1;               // codes would pass the 4096-entry tables
              break;
            }
            int clear = 1 << dataSize;
            int end_of_information = clear + 1;
            int available = clear + 2;
            int old_code = -1;
            int code_size = dataSize + 1;
            int code_mask = (1 << code_size) - 1;
            for(code = 0; code < clear; code++) 
            {
              this.prefix[code] = 0;
              this.suffix[code] = (byte)code;
            }

            // decode GIF pixel stream
            datum = bits = count = pi = bi = 0;
            for(int i=0; i < npix; ) 
            {
              if(top == 0) 
              {
                if(bits < code_size) 
                {
                  // Load bytes until there are enough bits for a code.
                  if(count == 0) 
                  {
                    // Read a new data block.
                    count = readBlock();
                    if(count <= 0) 
                    {
                      break;
                    }
                    bi = 0;
                  }
                  datum += (this.block[bi] & 0xff) << bits;
                  bits += 8;
                  bi++;
                  count--;
                  continue;
                }

                // Get the next code.
                code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;

                // Interpret the code
                if((code > available) || (code == end_of_information)) 
                {
                  break;
                }
                if(code == clear) 
                {
                  // Reset decoder.
                  code_size = dataSize + 1;
                  code_mask = (1 << code_size) - 1;
                  available = clear + 2;
                  old_code = -1;
                  continue;
                }
                if(old_code == -1) 
                {
                  this.pixelStack[top++] = this.suffix[code];
                  old_code = code;
                  data = code;
                  continue;
                }
                int in_code = code;
                if(code == available) 
                {
                  this.pixelStack[top++] = (byte)data;
                  code = old_code;
                }
                while(code > clear) 
                {
                  this.pixelStack[top++] = this.suffix[code];
                  code = this.prefix[code];
                }
                data = this.suffix[code] & 0xff;
                if(available >= 4096) 
                {
                  break;
                }
                this.pixelStack[top++] = (byte)data;
                this.prefix[available] = (short)old_code;
                this.suffix[available] = (byte)data;
                available++;
                if(((available & code_mask) == 0) && (available < 4096)) 
                {
                  code_size++;
                  code_mask += available;
                }
                old_code = in_code;
              }

              // Pop a pixel off the pixel stack.
              top--;
              this.indexPixels[pi++] = this.pixelStack[top];
              i++;
            }
            for(int i = pi; i < npix; i++) 
            {
              this.indexPixels[i] = 0;      // clear missing pixels
            }

            skipBlocks();

            if(!hasError()) 
            {
              this.frameCount++;

              this.frameImage = Image.createImage(this.width, this.height);

              int[] dest = new int[this.width * this.height];

              if(this.previousDisposal > 0) 
              {  
                // fill in starting image contents based on last image's dispose code
                if(this.previousDisposal == 3) 
                { // use image before last
                  int n = this.frameCount - 2;
                  if(n > 0)
                    this.previousFrame = getFrame(n - 1);
                  else
                  {
                    this.previousFrame = null;
                  }
                }
                if(this.previousFrame != null) 
                {
                  this.previousFrame.getRGB(dest, 0, this.width, 0, 0, this.width, this.height);
                  if(this.previousDisposal == 2) 
                  {
                  int c = 0;
                  if(!this.hasTransparency) 
                  {
                  c = this.savedBackgroundColor;
                  }
                  for(int j=0; j<this.prevHeight; j++) 
                  {
                    int row = this.prevTop + j;
                    if(row >= this.height)
                    {
                      break;
                    }
                    int lineStart = row * this.width;
                    int start = lineStart + this.prevLeft;
                    int end = start + this.prevWidth;
                    if(end > lineStart + this.width)
                    {
                      end = lineStart + this.width;
                    }
                    for(int pixel=start; pixel<end; pixel++) 
                    {
                      dest[pixel] = c;
                    }
                    }
                  }
                }
              }
              int pass = 1;
              int inc = 8;
              int iline = 0;
              for(int i=0; i<this.frameHeight; i++) 
              {
                int line = i;
                if(this.interlace) 
                {
                  if(iline >= this.frameHeight) 
                  {
                    pass++;
                    switch(pass) 
                    {
                      case 2:
                        iline = 4;
                        break;
                      case 3:
                      iline = 2;
                      inc = 4;
                      break;
                      case 4:
                      iline = 1;
                      inc = 2;
                      break;
                    }
                  }
                  line = iline;
                  iline += inc;
                }
                int y = line + this.frameTop;
                if(y < this.height) 
                {
                  int j=y*this.width;
                  int dx = j + this.frameLeft;
                  int dlim = dx + this.frameWidth;
                  if((j + this.width) < dlim) 
                  {
                    dlim = j + this.width;
                  }
                  int sx = i * this.frameWidth;
                  while(dx < dlim) 
                  {
                    int index = this.indexPixels[sx++] & 0xff; // map to color table
                    int c = this.activeColorTable[index];
                    if(c != 0) 
                    {
                    dest[dx] = c;
                    }
                    dx++;
                  }
                }
              }
              this.frameImage = Image.createRGBImage(dest, this.width, this.height, false);
              this.frames.addElement(new ImageHolder(this.frameImage, this.frameDelay));

              if(this.hasTransparency) 
              { 
                // undo transparent color if necessary
                this.activeColorTable[this.transparentIndex] = savedColor;
              }

              // set frame parameters for next frame
              this.previousDisposal = this.disposalMethod;
              this.prevLeft = this.frameLeft;
              this.prevTop = this.frameTop;
              this.prevWidth = this.frameWidth;
              this.prevHeight = this.frameHeight;
              this.previousFrame = this.frameImage;
              this.savedBackgroundColor = this.backgroundColor;
              this.disposalMethod = 0;
              this.hasTransparency = false;
              this.frameDelay = 0;
              this.localColorTable = null;
            }
          }
          break;
        case 0x3b:                              // terminator
          done = true;
          break;
        case 0:                                 // bad byte, but keep going and see what happens
          break;
        default:
          this.status = 1;
      }
    }
  }

  /**
   * Reads GIF file header information.
   */
  private void readHeader() 
  {
    String id = "";

    for(int i=0; i<6; i++) 
    {
      id += (char)readByte();
    }

    // not a GIF
    if(!id.startsWith("GIF")) 
    {
      this.status = 1;
      return;
    }

    this.width = readShort();
    this.height = readShort();
    if(this.width <= 0 || this.height <= 0 || (long)this.width * this.height > Integer.MAX_VALUE)
    {
      this.status = 1;
      return;
    }

    int packed = readByte();   // global color table used
    this.hasGlobalTable = (packed & 0x80) != 0;     // 1 - global color table flag

    this.globalTableSize = 2 << (packed & 7);     // 6-8 - global color table size

    this.backgroundIndex = readByte();
    readByte();                     // pixel aspect ratio

    if(this.hasGlobalTable && !hasError()) 
    {
      this.globalColorTable = readColorTable(this.globalTableSize);
      if(this.globalColorTable != null && this.backgroundIndex >= 0)
      {
        this.backgroundColor = this.globalColorTable[this.backgroundIndex];
      }
    }
  }

  /**
   * Reads the blocks of the Netscape application extension.
   */
  private void readNetscapeExtension() 
  {
    do 
    {
      readBlock();
    } 
    while((this.blockSize > 0) && !hasError());
  }

  /**
   * Reads a short (2 bytes) from the input stream.
   * @return a short
   */
  private int readShort() 
  {
    // Read 16-bit value, LSB first
    return readByte() | (readByte() << 8);
  }

  /**
   * Skips variable length blocks up to and including
   * next zero length block.
   */
  private void skipBlocks() 
  {
    do 
    {
      readBlock();
    } 
    while((this.blockSize > 0) && !hasError());
  }

}
