/*
 * Computes a 32-bit checksum from two running sums: sumLow adds each byte plus char_offset, and
 * sumHigh adds the updated sumLow after every byte. getValue packs the low 16 bits of sumLow under
 * sumHigh shifted up 16. check22 works one byte at a time, while check_old and check11 take four
 * bytes per step with an expanded formula that gives the same sums as four single-byte steps.
 * getChunksValue runs these over a file and resets before each chunk, so each result is that
 * chunk's checksum alone.
 */
package com.telvatix.file;

import java.io.FileInputStream;
import java.io.IOException;

public class Checksum32 implements Cloneable {
	
    // Serialization IDs
    private static final long serialVersionUID = 1L;
	
    // Variables
    protected final int char_offset;
    protected int sumHigh;
    protected int sumLow;
	protected int spare;
	protected byte[] block;
	protected byte[] new_block;
	protected int blockLength;
  	protected int new_index;

    public Checksum32(int char_offset){
        this.char_offset = char_offset;
        this.sumHigh = 0;
        this.sumLow = 0;
        spare = 0;
    }

    public Checksum32(){
        this(0);
    }

    public int getValue(){
        // Example: sumLow 0x12345 and sumHigh 3 give 0x00032345, because sumLow bits above 16 are
        // masked away.
        return ((sumLow & 0xffff) | (sumHigh << 16));
    }

    /**
     * Resets the internal checksum value to its starting point
     */
    public void reset(){
    	spare = 0;
    	sumHigh = 0;
    	sumLow = 0;
    	blockLength = 0;
    }

    /**
     * Updates the current checksum with the specified array of bytes
     */
    public void check_old(byte[] buf, int off, int len){
    	block = new byte[len];
    	System.arraycopy(buf, off, block, 0, len);

  			  	int i = 0;

  			  	// Sums restart here, so the result covers only buf[off..off+len) and ignores any
  			  	// earlier calls.
  			  	this.reset();
  		    	blockLength = block.length;

  			  	// The loop runs only while more than four bytes remain, so len 8 gives bytes 0-3
  			  	// here and bytes 4-7 to the tail loop. Java bytes are signed, so 0x80 to 0xFF add
  			  	// negative values.
  			  	while(i < block.length-4){
  	  				// Four single-byte steps in one: sumHigh gains 4*sumLow plus the bytes
  	  				// weighted 4,3,2,1, and char_offset times 10, which is 4+3+2+1.
  	  				this.sumHigh += (this.sumLow + block[i]) * 4 + block[i+1] * 3 + block[i+2] * 2 + block[i+3] + char_offset * 10;
  	  				this.sumLow += block[i] + block[i+1] + block[i+2] + block[i+3] + char_offset * 4;
  		 				i+=4;
  			  	}
  			  	for(; i < block.length; i++){
  			  			this.sumLow += block[i]+ char_offset;
  			  			this.sumHigh += this.sumLow;
  			  	}
    }
    
    public void check11(byte[] buf, int len){
    	int i = 0;
		try{
		  		while(i < len){
		  				this.sumHigh += (this.sumLow + buf[i]) * 4 + buf[i+1] * 3 + buf[i+2] * 2 + buf[i+3] + char_offset * 10;
		  				this.sumLow += buf[i] + buf[i+1] + buf[i+2] + buf[i+3] + char_offset * 4;

		 				i+=4;
  			  	}
		} catch(ArrayIndexOutOfBoundsException e){
			System.out.println("++++++++++++"+i);
		}
    }
    
    
    public void check22(byte[] buf, int len){
    	int i = 0;
  	  	while(i < len){
			this.sumLow += buf[i] + char_offset;
			this.sumHigh += this.sumLow;
			i++;
  	  			  	}
    }




    /**
     * Returns a copy of this <code>Checksum</code> instance
     */
    public Object clone(){
        try{
            // Object.clone copies fields shallowly, so the copy shares the block and new_block
            // arrays.
            return super.clone();
        } catch(CloneNotSupportedException e){ throw new Error(); }
    }

    /**
     * Tests if the checksum has the same low and high sums as the specified
     * object
     */
    public boolean equals(Object obj){
        return ((Checksum32)obj).sumLow == this.sumLow && ((Checksum32)obj).sumHigh==this.sumHigh;
    }

	public int[] getChunksValue(String pathname,int offset,int chunksize,int chunknum) throws IOException {
		int[] values =  new int[chunknum];
		int pieceSize = 1024;
		long startPosition = offset;
		// Chunksize 70000 gives 68 pieces of 1024 bytes plus a 368-byte remainder. A chunksize
		// below 1024 gives step 0 and goes through check_old instead.
		long step = chunksize/pieceSize;
		long stepm = chunksize%pieceSize;
		FileInputStream in=new FileInputStream(pathname);
		for(int i = 0;i<chunknum;i++) {
			this.reset();
			
			if(step !=0) {
				byte[] byteBuffer = new byte[pieceSize];
				in.skip(startPosition);
				for(int j = 0;j<step;j++) {
					// At the end of the file fewer bytes (or -1) come back, and only those are summed.
					this.check22(byteBuffer, in.read(byteBuffer));
				}
				if(stepm == 0) {
					values[i]=this.getValue();
				}
				else {
					byteBuffer= new byte[(int) stepm];
					this.check22(byteBuffer, in.read(byteBuffer));
					values[i]=this.getValue();
				}
			}
			else {
				byte[] byteBuffer = new byte[chunksize];
				int readCount = in.read(byteBuffer);
				this.check_old(byteBuffer, 0, readCount);
				values[i]=this.getValue();
			}
		}
		in.close();
		return values;
		
	}

}
