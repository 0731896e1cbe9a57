package unnamed;

// Drawable resource ids.
public abstract class ResourceIds2 {
    /**
     * Each id is a compile-time constant, so javac copies its value into every class that reads
     * it. After changing a value here, recompile all callers, or they keep the old number.
     */
    public static final int drawableLowerA = 2131230873;
    public static final int drawableLowerA0 = 2131231227;
    public static final int drawableLowerA1 = 2131231404;
    public static final int drawableLowerB = 2131230878;
    public static final int drawableLowerB0 = 2131231228;
    public static final int drawableLowerB1 = 2131231409;
    public static final int drawableLowerC = 2131230879;
    public static final int drawableLowerC0 = 2131231229;
    public static final int drawableLowerC1 = 2131231415;
    public static final int drawableLowerD = 2131230881;
    public static final int drawableLowerD0 = 2131231230;
    public static final int drawableLowerD1 = 2131231440;
    public static final int drawableLowerE = 2131230882;
    public static final int drawableLowerE0 = 2131231231;
    public static final int drawableLowerE1 = 2131231446;
    public static final int drawableLowerF = 2131230884;
    public static final int drawableLowerF0 = 2131231258;
    public static final int drawableLowerF1 = 2131231452;
    public static final int drawableLowerG = 2131230888;
    public static final int drawableLowerG0 = 2131231266;
    public static final int drawableLowerG1 = 2131231453;
    public static final int drawableLowerH = 2131230940;
    public static final int drawableLowerH0 = 2131231270;
    public static final int drawableLowerH1 = 2131231454;
    public static final int drawableLowerI = 2131230964;
    public static final int drawableLowerI0 = 2131231271;
    public static final int drawableLowerI1 = 2131231455;
    public static final int drawableLowerJ = 2131230965;
    public static final int drawableLowerJ0 = 2131231276;
    public static final int drawableLowerJ1 = 2131231474;
    public static final int drawableLowerK = 2131231024;
    public static final int drawableLowerK0 = 2131231277;
    public static final int drawableLowerK1 = 2131231488;
    public static final int drawableLowerL = 2131231041;
    public static final int drawableLowerL0 = 2131231282;
    public static final int drawableLowerL1 = 2131231491;
    public static final int drawableLowerM = 2131231049;
    public static final int drawableLowerM0 = 2131231283;
    public static final int drawableLowerM1 = 2131231516;
    public static final int drawableLowerN = 2131231104;
    public static final int drawableLowerN0 = 2131231284;
    public static final int drawableLowerN1 = 2131231568;
    public static final int drawableLowerO = 2131231132;
    public static final int drawableLowerO0 = 2131231286;
    public static final int drawableLowerO1 = 2131231569;
    public static final int drawableLowerP = 2131231133;
    public static final int drawableLowerP0 = 2131231289;
    public static final int drawableLowerP1 = 2131231571;
    public static final int drawableLowerQ = 2131231135;
    public static final int drawableLowerQ0 = 2131231290;
    public static final int drawableLowerQ1 = 2131231602;
    public static final int drawableLowerR = 2131231136;
    public static final int drawableLowerR0 = 2131231291;
    public static final int drawableLowerR1 = 2131231603;
    public static final int drawableLowerS = 2131231148;
    public static final int drawableLowerS0 = 2131231293;
    public static final int drawableLowerS1 = 2131231604;
    public static final int drawableLowerT = 2131231180;
    public static final int drawableLowerT0 = 2131231294;
    public static final int drawableLowerT1 = 2131231605;
    public static final int drawableLowerU = 2131231181;
    public static final int drawableLowerU0 = 2131231295;
    public static final int drawableLowerU1 = 2131231613;
    public static final int drawableLowerV = 2131231182;
    public static final int drawableLowerV0 = 2131231296;
    public static final int drawableLowerV1 = 2131231657;
    public static final int drawableLowerW = 2131231183;
    public static final int drawableLowerW0 = 2131231297;
    public static final int drawableLowerW1 = 2131231682;
    public static final int drawableLowerX = 2131231184;
    public static final int drawableLowerX0 = 2131231298;
    public static final int drawableLowerX1 = 2131231683;
    public static final int drawableLowerY = 2131231185;
    public static final int drawableLowerY0 = 2131231300;
    public static final int drawableLowerY1 = 2131231684;
    public static final int drawableLowerZ = 2131231186;
    public static final int drawableLowerZ0 = 2131231303;
    public static final int drawableLowerZ1 = 2131231685;
    /**
     * The uppercase names A through J also carry plain, 0 and 1 variants.
     */
    public static final int drawableA = 2131231187;
    public static final int drawableA0 = 2131231310;
    public static final int drawableA1 = 2131231686;
    public static final int drawableB = 2131231188;
    public static final int drawableB0 = 2131231314;
    public static final int drawableB1 = 2131231698;
    public static final int drawableC = 2131231189;
    public static final int drawableC0 = 2131231317;
    public static final int drawableC1 = 2131231701;
    public static final int drawableD = 2131231190;
    public static final int drawableD0 = 2131231323;
    public static final int drawableD1 = 2131231702;
    public static final int drawableE = 2131231192;
    public static final int drawableE0 = 2131231326;
    public static final int drawableE1 = 2131231730;
    public static final int drawableF = 2131231193;
    public static final int drawableF0 = 2131231332;
    public static final int drawableF1 = 2131231731;
    public static final int drawableG = 2131231194;
    public static final int drawableG0 = 2131231338;
    public static final int drawableG1 = 2131231811;
    public static final int drawableH = 2131231195;
    public static final int drawableH0 = 2131231343;
    public static final int drawableH1 = 2131231873;
    public static final int drawableI = 2131231196;
    public static final int drawableI0 = 2131231346;
    public static final int drawableI1 = 2131231904;
    public static final int drawableJ = 2131231198;
    public static final int drawableJ0 = 2131231349;
    public static final int drawableJ1 = 2131231905;
    /**
     * From K onward, only the plain and 0 variants exist. Code that builds a 1-suffixed name by
     * letter stops matching at K.
     */
    public static final int drawableK = 2131231199;
    public static final int drawableK0 = 2131231352;
    public static final int drawableL = 2131231200;
    public static final int drawableL0 = 2131231355;
    public static final int drawableM = 2131231202;
    public static final int drawableM0 = 2131231358;
    public static final int drawableN = 2131231203;
    public static final int drawableN0 = 2131231362;
    public static final int drawableO = 2131231204;
    public static final int drawableO0 = 2131231364;
    public static final int drawableP = 2131231214;
    public static final int drawableP0 = 2131231367;
    public static final int drawableQ = 2131231215;
    public static final int drawableQ0 = 2131231370;
    public static final int drawableR = 2131231217;
    public static final int drawableR0 = 2131231373;
    public static final int drawableS = 2131231219;
    public static final int drawableS0 = 2131231376;
    public static final int drawableT = 2131231220;
    public static final int drawableT0 = 2131231378;
    public static final int drawableU = 2131231221;
    public static final int drawableU0 = 2131231381;
    public static final int drawableV = 2131231222;
    public static final int drawableV0 = 2131231389;
    public static final int drawableW = 2131231223;
    public static final int drawableW0 = 2131231391;
    public static final int drawableX = 2131231224;
    public static final int drawableX0 = 2131231401;
    public static final int drawableY = 2131231225;
    public static final int drawableY0 = 2131231402;
    /**
     * The class is abstract and only holds constants, so it is never instantiated.
     */
    public static final int drawableZ = 2131231226;
    public static final int drawableZ0 = 2131231403;
}
