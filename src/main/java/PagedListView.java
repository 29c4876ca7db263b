/*
 * Draws a scrolling list of rows inside a bordered rectangle and moves between pages of rows
 * cached by page id. Every row is three font lines tall; the moves and page switches update
 * selectedIndex, scrollOffset and the scroll bar values, and paint reads them. activateItem either
 * opens a child page, pushing the current page id and title onto history for goBack, or returns a
 * request string for the caller. A page not yet cached gets a placeholder row and its id is
 * returned so the caller can fetch it, after which addItem fills it in. paint also advances the
 * text marquee and the scroll bar countdown, so each call changes state.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PagedListView
{
	/**
	 * The scroll bar is 2 pixels wide and drawn scrollBarInset pixels left of the view's right
	 * edge; its height and Y are in view pixels.
	 */
	private int scrollBarWidth;
	private int scrollBarHeight;
	private int scrollBarY; 			// Y position of the scrollbar inside the view
	private int scrollBarColor;

    private int borderWidth;
    private int borderColor;
    private int backgroundColor;
   
    private  int scrollBarInset;		// distance of the scrollbar from the right edge
    private  int viewX;
    private  int viewY;
    private  int viewWidth;
    private  int viewHeight;
    private  int screenWidth;			// clip restored after painting
    private  int screenHeight;
    
    // every row is three font lines high
    private  Font font;
    /**
     * Added to every row's y; the navigation methods only ever make it zero or negative, which
     * shifts rows up.
     */
    private int scrollOffset;
    
	Hashtable 			pageCache;		// page id -> Vector of items
	/**
	 * Row count of the visible page, kept as a byte, so pages are assumed to hold at most 127
	 * rows.
	 */
	private byte 		itemCount;
	/**
	 * Loop counter for paint, kept as a field together with currentItem.
	 */
	private byte 		paintIndex;
	private byte 		selectedIndex;
	private Vector 		currentItems;
	private MessageData currentItem;
	public String 		title;
	private int 		currentPageId;
	private Vector 		history;   		// "pageId|title" entries
	/**
	 * Reset to 50 by each move and lowered by one per paint; the scroll bar is drawn only while it
	 * is above zero, i.e. for the next 50 paints.
	 */
	private byte 		highlightFrames;    // frames the scrollbar stays visible
	Hashtable   subtitles;     // user id -> extra text shown after the status
	private String subtitle;
	/**
	 * Marquee state for the selected row's second line: scrollTextPos is the pixel shift, 0 or
	 * negative, and scrollDirection its step per paint.
	 */
	private byte scrollDirection;
	private int scrollTextPos;
    
    
	/**
	 * Starts on page 0 with one placeholder row, so itemCount is 1 before setBounds divides by it.
	 * If anything in the try throws, the fields keep the defaults set above and the bounds stay
	 * unset.
	 */
	public PagedListView(int px, int py, int pwidth, int pheight, int screenWidth, int screenHeight)
	{	
		this.scrollBarWidth = 2;
		this.scrollBarHeight = 0;
		this.scrollBarY = 0;
		this.scrollBarColor = 255;

	    this.borderWidth = 1;
	    this.borderColor = 13421772;
	    this.backgroundColor = 0xFFFFFF;
	   
	    this.scrollBarInset = 3;
	    this.viewX = 0;
	    this.viewY = 0;
	    this.viewWidth = 0;
	    this.viewHeight = 0;
	    this.screenWidth = 0;
	    this.screenHeight = 0;
	    
	    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    this.scrollOffset = 0;
	    
	    this.pageCache = new Hashtable();
		this.itemCount = 0;
		this.paintIndex = 0;
		this.selectedIndex = 0;
		this.currentItems = null;
		this.currentItem = null;
		this.title = "Bóng đá";
		this.currentPageId = 0;
		this.history = new Vector();
		this.highlightFrames = 50;
		this.subtitles = new Hashtable();
		this.subtitle = "";
		this.scrollDirection = 1;
		this.scrollTextPos = 0;
        
	    try {
            Vector vector = new Vector(); 
            vector.addElement(new MessageData(this, 0, -1, -1, (byte)-1, "Đang tải...", "", "", (byte)1));
            pageCache.put("0", vector);      
            
            
            currentItems = (Vector)pageCache.get(currentPageId + "");
            itemCount = (byte)currentItems.size();
            
            
            setBounds(px, py, pwidth, pheight, screenWidth, screenHeight);
        } catch(Exception exception) {
            return;
        }
          
	}
	
	/**
	 * Scroll bar height is the view height scaled by the share of content that fits, capped at the
	 * view. With a 200-pixel view and a 12-pixel font (36-pixel rows), 10 rows give 40000 / 360 =
	 * 111, while 1 row gives 1111, capped to 200. Selection and scroll also go back to the top.
	 */
	public final void setBounds(int px, int py, int pwidth, int pheight, int pscreenWidth, int pscreenHeight)
    {
        viewX = px;
        viewY = py;
        viewWidth = pwidth;
        viewHeight = pheight;
        screenWidth = pscreenWidth;
        screenHeight = pscreenHeight;
        scrollBarHeight = Math.min(pheight, (pheight * pheight) / (itemCount * font.getHeight() * 3));

        selectedIndex = 0;
        scrollOffset = 0;
    }
	
	/**
	 * Adds a row to page pageId only if that page is already cached; rows for any other page are
	 * dropped. A non-empty status makes a two-line row (level 2).
	 */
	public final void addItem(int itemId, int pageId, byte flag, String name, String status, String alias)
	{
		// Page ids are cached under their decimal string, matching the keys used by activateItem
		// and goBack.
		Vector vector = (Vector)pageCache.get(pageId + "");
		
		 if(vector != null)
		 {
	        MessageData messagedata  = new MessageData(this, itemId, pageId, flag == 1 ? itemId : -1, flag, name, status, alias, status.length() > 0 ? (byte)2 : (byte)1);
		 	MessageData temp;
		 	
		 	if((temp = (MessageData)vector.elementAt(0)) != null)
		 	{			 		
		 		// replace the loading placeholder and append the "more" row
		 		if(temp.flags == -1)
		 		{
		 			vector.setElementAt(messagedata, 0);
            		vector.addElement(new MessageData(this, -1, pageId, -1, (byte)0, "", "", "", (byte)1));
		 		} 
		 		else {
		 			// Inserting before the last element keeps the trailing row last: [A, more]
		 			// plus B gives [A, B, more].
		 			vector.insertElementAt(messagedata, vector.size()-1);
		 		}
		 	}
			pageCache.put(pageId + "", vector);
            
            // Only the visible page needs its count and scroll bar refreshed here; rows added to a
            // hidden page are counted when activateItem or goBack switches to it.
            if(currentPageId == pageId)
            {
            	currentItems = (Vector)pageCache.get(currentPageId+"");
            	itemCount = (byte)currentItems.size();
            	scrollBarHeight = Math.min(viewHeight, (viewHeight * viewHeight) / (itemCount * font.getHeight() * 3)); 
            }
		}
		
	}
	 
	
	
	/**
	 * Moves the selection one row down, wrapping from the last row to the first. With 36-pixel
	 * rows and a 200-pixel view at offset 0, selecting index 5 puts its bottom at 216: if it is
	 * the last row the offset drops by just 16 to meet the view bottom, otherwise by one full row
	 * to -36.
	 */
	public final void moveDown()
    {
        if(selectedIndex < itemCount - 1){
        	selectedIndex++;       	
        	
            if(selectedIndex == itemCount - 1)
            {
                if((((selectedIndex + 1) * font.getHeight() * 3) + scrollOffset) > viewHeight) {
                	scrollOffset -= (((selectedIndex + 1) * font.getHeight() * 3) + scrollOffset) - viewHeight ;
                }
            } else
            if((((selectedIndex + 1) * font.getHeight() * 3) + scrollOffset) > viewHeight)
                scrollOffset -= font.getHeight()*3;
        } else{
            // Row 0 lies above the view whenever the offset is negative, so wrapping to the top
            // returns the offset to 0.
            selectedIndex = 0;
            if(((selectedIndex) * font.getHeight() * 3) + scrollOffset < 0)
                scrollOffset = 0;
        }
        // The bar position is the offset's share of the content height mapped onto the view:
        // offset -36 with 10 rows of 36 in a 200-pixel view gives 20.
        scrollBarY = Math.abs((scrollOffset * viewHeight) / (itemCount * font.getHeight() * 3));
        
        // Each move shows the scroll bar again for 50 paints and restarts the marquee from its
        // start.
        highlightFrames = 50;
        
        scrollDirection = 1;
        
        scrollTextPos = 0;
    }
	
	/**
	 * Moves the selection one row up, wrapping from the first row to the last. The wrap scrolls so
	 * the last row's bottom meets the view bottom; a step that leaves the row above the view
	 * scrolls down by at most one row, never pushing the offset above 0.
	 */
	public final void moveUp()
    {
        if(selectedIndex == 0){
        	selectedIndex = (byte)(itemCount - 1);
            if((((selectedIndex + 1) * font.getHeight() * 3) + scrollOffset) > viewHeight) 
            {
               scrollOffset -= (((selectedIndex + 1) * font.getHeight() * 3) + scrollOffset) - viewHeight;
            }
        } else{
        	selectedIndex--;
            if((selectedIndex* font.getHeight() * 3) + scrollOffset < 0) 
            {
                scrollOffset  += Math.min(Math.abs(scrollOffset), font.getHeight() * 3);
            }
        }
        scrollBarY = Math.abs((scrollOffset * viewHeight) / (itemCount * font.getHeight() * 3));
        highlightFrames = 50;
        
        scrollDirection = 1;
        
        scrollTextPos = 0;
    }
	
	
    /**
     * Returns to the page on top of history and selects the row whose userId equals the current
     * row's groupId, or the first row when none does. It returns false and clears history when
     * the current row has a negative groupId, history is empty, or the earlier page is no longer
     * cached. The title is blanked first, so it stays empty on failure.
     */
    public final boolean goBack()
    {
        boolean restored = false;
        
        title = "";
        
        // The row selected before leaving supplies the groupId that picks the row to reselect.
        MessageData messagedata = (MessageData)currentItems.elementAt(selectedIndex);
        
        if(messagedata.groupId >= 0 && history.size() > 0)
        {
        	// History entries have the form pageId|title, so as[0] is the cache key and as[1] the
        	// title.
        	String as[] = StringSplitter.split(history.lastElement().toString(), '|');
            history.removeElementAt(history.size() - 1);
            Vector vector = (Vector)pageCache.get(as[0]);
            // currentPageId and title take the popped values even when that page is no longer
            // cached, while currentItems stays on the current page.
            currentPageId = Integer.parseInt(as[0]);        
            title = as[1];
            
            if(vector != null)
            {
                byte byte0 = (byte)vector.size();
                selectedIndex = 0;
                
                for(int count = 0; count < byte0; count++)
                {
                	 if(((MessageData)vector.elementAt(count)).userId == messagedata.groupId)
                	 {
                		 selectedIndex = (byte)count;
                		 break;
                	 }
                }
                currentItems = vector;
                itemCount = (byte)currentItems.size();
                
                // Keeps the reselected row in view: a row above the view resets the offset to 0,
                // and one below is aligned to the view bottom the same way moveDown aligns the
                // last row.
                if(((selectedIndex * font.getHeight() * 3) + scrollOffset) < 0) {
                    scrollOffset = 0;
                }
                if((((selectedIndex + 1) * font.getHeight() * 3) + scrollOffset) > viewHeight) {
                   scrollOffset -= (((selectedIndex + 1) * font.getHeight() * 3) + scrollOffset) - viewHeight;
                }
                restored = true;
            }
        }
        if(!restored) {
            // A failed return drops all history, so later calls also fail until activateItem
            // pushes again.
            history.removeAllElements();
        }
        return restored;
    }
	
	
    /**
     * Acts on the selected row by its flags: 1 with a non-negative statusCode opens that page, 2
     * to 5 return the row's alias behind a prefix such as down: for 3, and any other case returns
     * an empty string. Opening a page pushes the current page first so goBack can return, and it
     * sets the title to the row's name.
     */
    public final String activateItem()
    {
        String request = "";
        MessageData messagedata = (MessageData)currentItems.elementAt(selectedIndex);
        switch(messagedata.flags)
        {
        case 1:
            if(messagedata.statusCode >= 0)
            {
                Vector vector = (Vector)pageCache.get(messagedata.statusCode + "");
                history.addElement(new StringBuffer().append(currentPageId).append("|").append(title).toString());                
                title = messagedata.name;
                selectedIndex = 0;
                scrollOffset = 0;
                // A cached page is shown at once and nothing is requested.
                if(vector != null) 
                {
                	currentItems = vector;
                    itemCount = (byte)currentItems.size();                    
                    currentPageId = messagedata.statusCode;
                    scrollBarHeight = Math.min(viewHeight, (viewHeight * viewHeight) / (itemCount * font.getHeight() * 3));
                    scrollBarY = 0;
                } else {
                	
                	// An uncached page gets a one-row placeholder and the caller receives its id
                	// as the request: statusCode 12 returns 12, and rows later passed to addItem
                	// with page id 12 replace the placeholder.
                	Vector vector1 = new Vector();
                    
                    vector1.addElement(new MessageData(this, -1, messagedata.groupId, -1, (byte)-1, "Đang tải...", "", "", (byte)1));
                    pageCache.put(messagedata.statusCode + "", vector1);      
                    currentPageId = messagedata.statusCode;                    
                    currentItems = (Vector)pageCache.get(currentPageId+"");
                    itemCount = (byte)currentItems.size();
                    
                    scrollBarHeight = Math.min(viewHeight, (viewHeight * viewHeight) / (itemCount * font.getHeight() * 3));
                    scrollBarY = 0;
                    // the page id must be requested
                    request = messagedata.statusCode + "";                    
                }
            } 
            break;
        case 2:
            request = "bit:" + messagedata.alias;
            break;

        case 3:
            request = "down:" + messagedata.alias;
            break;
        case 4:
            request = "psms:" + messagedata.alias;
            break;

        case 5:
            request = "pcard:" + messagedata.alias;
            break;
        }    

        return request;
    }
	
	
	/**
	 * Turns a screen y into a row index by removing the view top and the scroll offset, then
	 * dividing by the row height: viewY 20, offset -36 and y 100 give 116 / 36 = row 3. An index
	 * past the last row leaves the selection as it is, and scroll and marquee are not touched.
	 */
	public final void selectByY(int y)
    {
        int contentY = y - viewY - scrollOffset;
        
        byte row;
        if((row = (byte)(contentY / (font.getHeight() * 3))) <= itemCount - 1) {
            selectedIndex = row;
        }
    }
	
	
	/**
	 * Fills the border colour over the whole view and the background inside it, then translates to
	 * the view origin and clips to it so rows draw in view coordinates. Rows are drawn from yPos =
	 * scrollOffset downward in row-height steps, and rows outside the view are clipped rather than
	 * skipped.
	 */
	public final void paint(Graphics graphics)
    {		
        graphics.setColor(borderColor);
        graphics.fillRect(viewX, viewY, viewWidth, viewHeight);
        graphics.setColor(backgroundColor);

        graphics.fillRect(viewX + borderWidth, viewY + borderWidth, viewWidth - 2*borderWidth, viewHeight - 2*borderWidth);

        graphics.setColor(0x00);//text color
        graphics.setFont(font);
        graphics.translate(viewX, viewY);
        graphics.setClip(0, 0, viewWidth, viewHeight);
        
        int gap = 0;
        int yPos = scrollOffset;
        
        try {
        if(currentItems != null)
            for(paintIndex = 0; paintIndex < itemCount; paintIndex++) {
            	currentItem = (MessageData)currentItems.elementAt(paintIndex);
                if(currentItem != null)
                {
                    if(paintIndex == selectedIndex)
                        graphics.setColor(14, 189, 254);
                    else
                        graphics.setColor(198, 223, 255);
                    graphics.fillRect(1, yPos + 1, viewWidth - 2, font.getHeight() * 3 - 1);
                    graphics.setColor(200, 200, 200);
                    graphics.drawRect(0, yPos, viewWidth - 1, font.getHeight() * 3);
                    graphics.setColor(0x00);

                    // Rows with positive flags get a dotted rounded square in the left cell, which
                    // is why names start one row height from the left.
                    if(currentItem.flags > 0)
                    {
                    	graphics.setStrokeStyle(Graphics.DOTTED);
                    	graphics.drawRoundRect(5, yPos + 5, font.getHeight() * 3 - 10, font.getHeight() * 3 - 10, 8, 8);
                        graphics.setStrokeStyle(Graphics.SOLID);
                    }
                    
                    if(currentItem.level == 1) // single-line row
                    {
                        // This test is not chained to the next one, so a flags 0 row gets the
                        // centred label and then also the left-aligned name from the else branch
                        // below.
                        if(currentItem.flags == 0)                       
                        	graphics.drawString("Xem thêm",
                                gap + (viewWidth - font.stringWidth("Xem thêm")) / 2,
                                yPos + (font.getHeight() * 3 - font.getHeight()) / 2,0);
                        if(currentItem.flags == -1)
                            graphics.drawString(currentItem.name,
                                gap + (viewWidth - font.stringWidth(currentItem.name)) / 2,
                                yPos + (font.getHeight() * 3 - font.getHeight()) / 2,0);
                        else{
                        	graphics.drawString(currentItem.name, gap + font.getHeight() * 3, yPos + (font.getHeight() * 3 - font.getHeight()) / 2, 0);
                        }
                    
                    } else{
                    	// Two-line rows centre both lines in the row: the top margin is (3h - 2h)
                    	// / 2, half a font line.
                    	graphics.drawString(currentItem.name, gap + font.getHeight() * 3, yPos + (font.getHeight() * 3 - (font.getHeight() << 1)) / 2,0);
                        // Subtitles are looked up by the row's userId and shown in parentheses
                        // after the status.
                        subtitle = (String)subtitles.get(currentItem.userId + "");
                        if(subtitle != null && subtitle.length() > 0)
                        	subtitle = " (" + subtitle + ")";
                        else
                        	subtitle = "";
                        // the selected row scrolls its second line when it does not fit
                        if(paintIndex == selectedIndex && font.stringWidth(currentItem.status + subtitle) > (viewWidth - (gap + font.getHeight() * 3)) - 5)
                        {
                            // The marquee moves one pixel per paint: it starts at 0, heads left,
                            // and turns back once the hidden tail is shown. With text 150 wide in
                            // a 100-pixel gap, the shift runs 0, -1, down to -51, then back to 0,
                            // and repeats.
                            if(Math.abs(scrollTextPos * scrollDirection) + (viewWidth - (gap + font.getHeight() * 3)) - 5 > font.stringWidth(currentItem.status + subtitle))
                            	scrollDirection = 1;
                            // Clips to the second line's box so the shifted text stays off the
                            // icon and the right margin; the full-view clip is restored right
                            // after.
                            graphics.setClip(gap + font.getHeight() * 3, (yPos + (font.getHeight() * 3 - (font.getHeight() << 1)) / 2) + font.getHeight(), (viewWidth - (gap + font.getHeight() * 3)) - 5, font.getHeight());
                            graphics.drawString(currentItem.status + subtitle, (gap + font.getHeight() * 3) + scrollTextPos, (yPos + (font.getHeight() * 3 - (font.getHeight() << 1)) / 2) + font.getHeight(),0);
                            graphics.setClip(0, 0, viewWidth, viewHeight);

                            if(scrollTextPos == 0)
                            	scrollDirection = -1;
                            scrollTextPos += scrollDirection;                        
                        } else
                        {
                        	graphics.drawString(currentItem.status + subtitle, gap + font.getHeight() * 3, (yPos + (font.getHeight() * 3 - (font.getHeight() << 1)) / 2) + font.getHeight(),0);
                        }
                    }
                    // Rows with a non-negative statusCode, the value activateItem uses as the
                    // target page id, get a right-pointing arrow centred on the row's right edge.
                    if(currentItem.statusCode >= 0)
                    {
                        graphics.setColor(0, 0, 0);
                        graphics.fillTriangle(viewWidth - 5, yPos + font.getHeight() * 3 / 2, viewWidth - 10, (yPos + font.getHeight() * 3 / 2) - 5, viewWidth - 10, (yPos + font.getHeight() * 3 / 2) + 5);
                    }
                }
                yPos += font.getHeight() * 3;
            }
        }
        catch(Exception exception) {}
        
        // Reached even if a row threw, so the scroll bar and the translate and clip resets below
        // still run.
        graphics.setClip(0, 0, viewWidth, viewHeight);
        // Each paint while the countdown is positive draws the bar and uses up one frame.
        if(highlightFrames > 0) {      
            graphics.setColor(scrollBarColor);
            graphics.fillRect(viewWidth - scrollBarInset, scrollBarY, scrollBarWidth, scrollBarHeight);
            highlightFrames--;                
        }       
        
        // Undoes the earlier translate and restores the full-screen clip from setBounds.
        graphics.translate(-viewX, -viewY);
 
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
	

}
