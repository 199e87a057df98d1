/*
 * Declares how a slope is computed from a parser's peaks for a label and how a single peak is
 * turned into a size. It also holds shared constants for implementations: four distinct int codes
 * 0 to 3 and ascending lists of whole-number sizes.
 */
package com.aldetor.analysis;

import com.aldetor.io.FSAParser;
import com.aldetor.io.FSAPeak;

public interface SlopeAlgorithm {

    static int SIZE_STD_NOT_FOUND = 0;
    static int SIZE_STD_UNKNOWN = 1;
    static int SLOPE_CALC_FAILED = 2;
    static int SLOPE_CALC_SUCCESS = 3;
    
    /**
     * Each list is strictly ascending. As interface fields they are final references, but their
     * elements can still be written, and every user then sees the change.
     */
    static int [] GS120 =  {15,20,25,35,50,62,80,110,120};
    static int [] GS350 =  {35,50,75,100,139,150,160,200,250,300,340,350};
    /**
     * Same as GS350 with 250 removed; GS500_250 likewise drops 250 from GS500, and both TAMRA
     * lists drop 75 from GS350 and GS500.
     */
    static int [] GS350_250 =  {35,50,75,100,139,150,160,200,300,340,350};
    static int [] GS400 =  {50,60,90,100,120,150,160,180,190,200,220,240,260,280,290,300,320,340,360,380,400};
    static int [] GS500 =  {35,50,75,100,139,150,160,200,250,300,340,350,400,450,490,500};
    static int [] GS500_250 =  {35,50,75,100,139,150,160,200,300,340,350,400,450,490,500};
    static int [] GS500_377 =  {75,100,139,150,160,200,250,300,340,350,400,450,490,500};
    static int [] GS600 =  {20,40,60,80,100,114,120,140,160,180,200,214,220,240,250,260,280,300,314,320,340,360,380,400,414,420,440,460,480,500,514,520,540,560,580,600};
    static int [] GS1200 =  {20,40,60,80,100,114,120,140,160,180,200,214,220,240,250,260,280,300,314,320,340,360,380,400,414,420,440,460,480,500,514,520,540,560,580,600,614,620,640,660,680,700,714,720,740,760,780,800,814,820,840,850,860,880,900,914,920,940,960,980,1000,1014,1020,1040,1060,1080,1100,1114,1120,1140,1160,1180,1200};    
    static int [] TAMRA350 =  {35,50,100,139,150,160,200,250,300,340,350};
    static int [] TAMRA500 =  {35,50,100,139,150,160,200,250,300,340,350,400,450,490,500};    
    
    public int getSlope(FSAParser parser, FSAPeak[] peaks, String label);
    public float getSize(FSAPeak peak);
}
