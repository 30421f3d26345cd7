package com.ws.up.frame.devices.ir;

/**
 * Holds lazily built, static string tables. Each getter returns the same cached array on every
 * call after the first.
 */
public class IrDeviceCatalog {

    protected static String[] deviceNames;
    protected static String[] brandCache3;
    protected static String[] brandCache4;
    
    /**
     * <b>功能描述：获取品牌名称列表（首次调用时创建并缓存）</b><p>
     *
     *@return String[](品牌名称列表)
     *
     */
    public static final String[] getBrandNames4() {
    	// The cache is read once into a local, so the null check and the return use the same
    	// reference even if the field changes in between.
    	String[] brands = brandCache4;
    	// After the first call, the stored array is returned as is, not as a copy. Writing into it
    	// changes what every later caller sees.
    	if (brands != null)
    		return brands;
    	int i = 0;
    	// The size must equal the number of entries below, which is 131 now (2 + 129). One extra
    	// entry throws ArrayIndexOutOfBoundsException. One fewer leaves a trailing null element.
    	brands = new String[131];
        // Each name's array index is its position in this list. Inserting or removing a line
        // shifts the index of every name after it, so add new names at the end.
        brands[i++] = "美的(Midea)";
        brands[i++] = "东芝(Toshiba)";
        
        brands[i++] = "海尔(Haier)";
        brands[i++] = "格力(Gree)";
        brands[i++] = "志高(Chigo)";
        brands[i++] = "奥克斯(AUX)";
        brands[i++] = "春兰(Chunlan)";
        brands[i++] = "LG(LG)";
        brands[i++] = "TCL(TCL)";
        brands[i++] = "三星(Samsung)";
        brands[i++] = "小三星(Small Samsung)";
        brands[i++] = "三洋(Sanyo)";
        brands[i++] = "三菱重工(MITSUBISHI heavy)";
        brands[i++] = "三菱电机(MITSUBISHI motor)";
        brands[i++] = "长虹(Changhong)";
        // Entries are kept as distinct strings even where the brand repeats, as with the two
        // Toshiba and two Shengfeng lines. Each one still takes its own index.
        brands[i++] = "松下(Panasonic)";
        brands[i++] = "乐声(Sound of music)";
        brands[i++] = "内田(Uchida)";
        brands[i++] = "海信(Hisense)";
        brands[i++] = "新科(Shinco)";
        brands[i++] = "日立(Hitachi)";
        brands[i++] = "华凌(Hualing)";
        brands[i++] = "科龙(Kelon)";
        brands[i++] = "华宝(Warburg)";
        brands[i++] = "威力(Might)";
        brands[i++] = "长岭(Changling)";
        brands[i++] = "迎燕(Ying Yan)";
        brands[i++] = "蓝波(Blue Wave)";
        brands[i++] = "玉兔(Rabbit)";
        brands[i++] = "开利(Carrier)";
        brands[i++] = "东宝(Toho)";
        brands[i++] = "高路华(Gaoluhua)";
        brands[i++] = "澳柯玛(Aucma)";
        brands[i++] = "胜风1(Shengfeng)";
        brands[i++] = "扬子(YAIR)";
        brands[i++] = "惠而浦(Whirlpool)";
        brands[i++] = "大金(Daikin)";
        brands[i++] = "汇丰(HSBC)";
        brands[i++] = "东芝2(Toshiba)";
        brands[i++] = "伊莱克斯(Electrolux)";
        brands[i++] = "熊猫(Panda)";
        brands[i++] = "上凌(Ling on)";
        brands[i++] = "天元(Tianyuan)";
        brands[i++] = "其它品牌(Other brands)";
        brands[i++] = "百合(Lily)";
        brands[i++] = "SimpLlcrty(SimpLlcrty)";
        brands[i++] = "大宇(Daewoo)";
        brands[i++] = "冠远(Clarent)";
        brands[i++] = "科朗(Colones)";
        brands[i++] = "南风(Southwind)";
        brands[i++] = "群达(Kunda)";
        brands[i++] = "先科(Yushchenko)";
        brands[i++] = "新飞(Freenet)";
        brands[i++] = "胜风2(Shengfeng)";
        brands[i++] = "泰国(Thailand)";
        brands[i++] = "格兰仕(Galanz)";
        brands[i++] = "乐华(Leroy)";
        brands[i++] = "富士通(Fujitsu)";
        brands[i++] = "约克(York)";
        brands[i++] = "麦克维尔(McQuay)";
        brands[i++] = "三垦(sanken)";
        brands[i++] = "宝立创(polytron)";
        brands[i++] = "夏普(SHARP)";
        brands[i++] = "镇堡(ZHEN BAO)";
        brands[i++] = "万宝(WANBAO)";
        brands[i++] = "樱花(YINGHUA)";
        brands[i++] = "爱家乐(AKIRA)";
        brands[i++] = "艾默生(Emerson)";
        brands[i++] = "Bluestar(Bluestar)";
        brands[i++] = "PEL(PEL)";
        brands[i++] = "天敏(10Moons)";
        brands[i++] = "统帅(Leader)";
        brands[i++] = "Videocon(Videocon)";
        brands[i++] = "Voltas(Voltas)";
        brands[i++] = "Walton(Walton)";
        brands[i++] = "喜事来(Event To)";
        brands[i++] = "ELECTRA(ELECTRA)";
        brands[i++] = "皇家A.C.Transmitter(RoyalA.C.Transmitter)";
        brands[i++] = "台湾(taiwan)";
        brands[i++] = "Synco(Synco)";
        brands[i++] = "艾普顿(APTON)";
        brands[i++] = "小天鹅(Little Swan)";
        brands[i++] = "现代(Modern)";
        brands[i++] = "奥力(OLI)";
        brands[i++] = "澳科(Aoke)";
        brands[i++] = "爱特(Aite)";
        brands[i++] = "爱德龙(Aidelong)";
        brands[i++] = "欧林巴斯(OLYMPUS)";
        brands[i++] = "白雪(Baixue)";
        brands[i++] = "北京京电(JDC)";
        brands[i++] = "北极星(North Star)";
        brands[i++] = "波乐(Bole)";
        brands[i++] = "彩凤(CaiFeng)";
        brands[i++] = "创野(Chuangye)";
        brands[i++] = "长风(Changfeng)";
        brands[i++] = "创华(Chuanghua)";
        brands[i++] = "船井(Chuanjing)";
        brands[i++] = "川岩(CHUANYAN)";
        brands[i++] = "华科(Huake)";
        brands[i++] = "华高(Huagao)";
        brands[i++] = "黄河(Huanghe)";
        brands[i++] = "华天(Huatian)";
        brands[i++] = "华为(Huawei)";
        brands[i++] = "惠康(Wellcome)";
        brands[i++] = "飞科(Flyco)";
        brands[i++] = "飞达仕(Fedders)";
        brands[i++] = "飞歌(Philco)";
        brands[i++] = "飞利浦(Philips)";
        brands[i++] = "韩中(IG)";
        brands[i++] = "金三洋(Jensany)";
        brands[i++] = "将军(General)";
        brands[i++] = "佳乐(Jiale)";
        brands[i++] = "江成(Jiangcheng)";
        brands[i++] = "杰士达(Justice)";
        brands[i++] = "金鹿(Jinlu)";
        brands[i++] = "金松(Jinsong)";
        brands[i++] = "吉川(Jichuan)";
        brands[i++] = "康利(Kangli)";
        brands[i++] = "科尔(Keer)";
        brands[i++] = "科明(Keming)";
        brands[i++] = "朗歌(Langge)";
        brands[i++] = "韩电(Korechi)";
        brands[i++] = "金兴(Jinxing)";
        brands[i++] = "方米(FZM)";
        brands[i++] = "迪泰尔(Detail)";
        brands[i++] = "宁波惠康(HICON)";
        brands[i++] = "七星(Qixin)";
        brands[i++] = "润东方(Rundongfang)";
        brands[i++] = "星和(Xinghe)";
        brands[i++] = "移动(Yidong)";
        brands[i++] = "易世达(Easda)";
        
        // The field is set only after every element is filled, so a caller never gets a partly
        // built array from the cache. Concurrent first calls may each build an array, and the last
        // assignment stays cached.
        brandCache4 = brands;
        return brands;
    }

}
