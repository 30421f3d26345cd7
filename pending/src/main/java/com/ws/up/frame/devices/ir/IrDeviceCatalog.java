package com.ws.up.frame.devices.ir;

/**
 * Static catalog of display-name arrays, each built by its getter on first call and kept in a
 * static field. Nothing synchronizes the fields, so two threads calling a getter at the same
 * moment may each build an array; both hold equal contents and the later assignment wins.
 */
public class IrDeviceCatalog {
    // Name lists, each built on first request and cached.
    protected static String[] brandCache;
    /**
     * Only this field, brandCache and brandNames are filled by the getters shown; the remaining
     * arrays stay null until something else assigns them.
     */
    protected static String[] projectorModelCache;
    protected static String[] tvBrandCache;
    protected static String[] tvModelCache;
    protected static String[] brandNames;
    protected static String[] airconBrands;
    protected static String[] airconModels;
    protected static String[] brandCache2;
    protected static String[] brandCache3;
    protected static String[] brandModels;
    protected static String[] brandCache4;
    protected static String[] languageNames;
    protected static String[] monthNames;
    protected static String[] dateNames;
    protected static String[] weekOfYearNames;
    protected static String[] dayOfWeekNames;
    protected static String[] hourCache;
    protected static String[] minuteCache;
    protected static String[] timeUnitNames;
    protected static String[] adjustHourNames;
    protected static String[] brandCache5;
    protected static String[] voiceNames;

	/**
	 * Returns the cached array itself, not a copy, so a caller that writes into it changes what
	 * every later caller sees.
	 */
	public static final String[] getBrandNames() {
        if (brandCache != null) {
            return brandCache;
        }
        // Entries read "native(latin)", and the list repeats a name ("联想(Lenovo)" appears twice),
        // so index and name are not one-to-one; a search by name finds only the first position.
        // Keep the order unchanged if indexes are stored or sent elsewhere, because inserting or
        // removing an entry shifts every later index.
        brandCache = new String[]{"爱普生(Epson)", "东芝(Toshiba)", "夏普(Sharp)", "松下(Panasonic)", "方正(Fangzheng)", "富士通(Fujitsu)", 
        		"日立(Hitachi)", "索尼(Sony)", "三洋(Sanyo)", "奥图码(Optoma)", "NEC(NEC)", "三菱(Mitsubishi)", "富可视(InFocus)", "中宝(Zhongbao)", 
        		"瑞诚(Rui Cheng)", "some(some)", "惠普(HP)", "戴尔(Dell)", "佳能(Canon)", "宏基(Acer)", "明基(BenQ)", 
        		"先峰(Pioneer)", "晨星(Morningstar)", "宝丽莱(The Polaroid)", "爱其(Aiqi)", "LG(LG)", "拍得丽(PREMIER)", "飞利浦(Philips)", 
        		"优派(ViewSonic)", "宝来特(Borate)", "宝施玛(Bao Shima)", "CineVersum(CineVersum)", "创维(SKYWORTH)", "Dwin(Dwin)", 
        		"酷乐视(Cool music)", "丽讯(Vivitek)", "马兰士(MARANTZ)", "欧艾斯(Auas)", "平达(Pinda)", "普乐士(Plus)", "卡西欧(Casio)", 
        		"Quasar(Quasar)", "Runco(Runco)", "三星(Samsung)", "视丽(Shili)", "图美时代(By age)", "雅图(ACTO)", "优丽可(Youlike)", 
        		"中光学(In optics)", "艾路摩(Ai Lumo)", "Ampro(Ampro)", "奥林巴斯(OLYMPUS)", "Ask(Ask)", "巴可(Barco)", "宝得丽(Bao Deli)", 
        		"宝利通(POLYCOM)", "Cinesholm(Cinesholm)", "创荣(Innovation)", "CTX(CTX)", "Davis(Davis)", "Electrohome(Electrohome)", 
        		"飞路达(Fei Luda)", "格影(The price impact)", "哥视(Brother as)", "哈曼卡顿(Harman Kardon)", "华柏(Hua Bai)", 
        		"环影(Ring shadows)", "华硕(Asus)", "Hughes(Hughes)", "佳可视(Good visual)", "捷威(Gateway)", "科视(Christie)", 
        		"朗曼(Langman)", "雷克赛恩(Rick shine)", "联想(Lenovo)", "麦景图(Mai Jingtu)", "美格(Mag)", "纽曼(Newman)", 
        		"nView(NView)", "奥影普(Austrian shadow Pu)", "欧派(Optima)", "RCA(RCA)", "瑞侠(Rui Xia)", "赛普特(Seibt)", 
        		"萨基姆(Sagem)", "胜利(The victory)", "圣歌(Chant)", "Smart(Smart)", "数字投影(Digital projection)", "Telex(Telex)", 
        		"WolfVision(WolfVision)", "Watch(Watch)", "沃尔视(Wal Mart considered)", "新音派(The new music camp)", "小光学(Small optical)", 
        		"兴光炬(Xing Guang Ju)", "雅马哈(Yamaha)", "友利电(Uniden)", "Zenith(Zenith)", "周视宝(Zhou Shibao)", "全部(All)", "联想(Lenovo)", 
        		"其它品牌(Others)", "艾洛维(inovel)", "威泡(Wipao)", "小帅(XShuai)"};
        return brandCache;
    }

    /**
     * Each entry is "brand(latin)-model", with the brand written as it is in getBrandNames. The
     * array is returned directly, as with the other getters.
     */
    public static final String[] getProjectorModelNames() {
        if (projectorModelCache != null) {
        	return projectorModelCache;
        }
        projectorModelCache = new String[]{ "松下(Panasonic)-MXEC-PT-X300", "松下(Panasonic)-MXEC-PT-UX200",
        	    "松下(Panasonic)-X3020STC", "松下(Panasonic)-UW250", "日立(Hitachi)-R017F", "日立(Hitachi)-HCP-4020X", 
        	    "日立(Hitachi)-HCP-HCP-836X", "日立(Hitachi)-HCP-HCP-838X", "三洋(Sanyo)-PLC-XP57", "三洋(Sanyo)-XP5700CL", 
        	    "三洋(Sanyo)-XE40", "三洋(Sanyo)-UHP200W", "三洋(Sanyo)-6103230726", "索尼(Sony)-RM-PJ7", "索尼(Sony)-RM-PJ8",
        	    "索尼(Sony)-RM-PJ8CN", "索尼(Sony)-VPL-EX100", "索尼(Sony)-VPL-EX254", "索尼(Sony)-VPL-EX221", "索尼(Sony)-VPL-EX241",
        	    "索尼(Sony)-VPL-CX279", "奥图码(Optoma)-HK951"};
        return projectorModelCache;
    }
	
	/**
	 * Fills the field named brandNames even though the entries are regions, operators and set-top
	 * box makers; getRegionNames is the only method here that reads or writes it.
	 */
	public static final String[] getRegionNames() {
        if (brandNames != null) {
        	return brandNames;
        }
        // Duplicates exist here too ("美如画(MyGica)" twice), so position rather than text identifies
        // an entry. Keep the order stable for the same reason as in the brand list.
        brandNames = new String[]{"北京(Beijing)", "广东(Guangdong)", "广西(Guangxi)", "上海/东方有线(Shanghai / Oriental Cable)", "天津(Tianjin)", 
        		"重庆(Chongqing)", "辽宁(LIAONING)", "江苏(JIANGSU)", "湖北(Hubei)", "四川(Sichuan)", "陕西(Shaanxi)", "浙江(Zhejiang)", "湖南(Hunan)", 
        		"山东(Shandong)", "安徽(Anhui)", "贵州(Guizhou)", "黑龙江(Heilongjiang)", "山西(Shanxi)", "内蒙(Inner Mongolia)", "云南(Yunnan)", 
        		"河南(Henan)", "海南(Hannan)", "吉林(Jilin)", "河北(Hebei)", "福建(Fujian)", "新疆(Xinjiang)", "江西(Jiangxi)", "东太(East Pacific)", 
        		"同洲机顶盒(Tongzhou set-top box)", "其它城市(Other regions)", "中星九号(Star on the 9th)", "甘肃(Gansu)", "香港(Hong Kong)", "台湾(Taiwan)", 
        		"华为(Huawei)", "长虹机顶盒(Changhong STB)", "康佳机顶盒(Konka STB)", "中兴机顶盒(ZTE STB)", "九洲机顶盒(Jiuzhou STB)", 
        		"摩托罗拉机顶盒(Motorola STB)", "创维(Skyworth)", "海信(Hisense)", "海尔机顶盒(Haier STB)", "高斯贝尔机顶盒(GOSPELL STB)", 
        		"海美迪机顶盒(HIMEDIA STB)", "开博尔机顶盒(Open Bor STB)", "天柏机顶盒(DVN STB)", "大显机顶盒(Daxian STB)", "乐视机顶盒(Music as STB)", 
        		"斯达康机顶盒(Starcom STB)", "银河机顶盒(Galaxy STB)", "九联(Nine joint)", "歌华机顶盒(Gehua STB)", "天威机顶盒(Tianwei STB)", 
        		"厦华机顶盒(Hua Xia STB)", "佳创机顶盒(Jia Chong STB)", "佳彩机顶盒(Jia Cai STB)", "金网通机顶盒(Gold Netcom STB)", "聚友网络(Juyou Network)", 
        		"美如画(MyGica)", "东方广视(East WideSight)", "松下机顶盒(Panasonic STB)", "上广电机顶盒(SVA STB)", "北广机顶盒(BBEF STB)", 
        		"全景机顶盒(Panoramic STB)", "航科机顶盒(Air Division STB)", "力合机顶盒(Leaguer STB)", "百胜机顶盒(Yum STB)", "MATRIX(MATRIX)", 
        		"浪潮机顶盒(Wave)", "北京歌华有线(Gehua)", "户户通(Huhutong)", "小米盒子(Mi box)", "哈TV TOP -001(DIGITAL TV TOP -001)", "乐华(Leroy)", 
        		"广东广电网络(Guangdong Radio And TV Network)", "烽火(fiberHome)", "天猫(Tmall)", "迪优美特(diyomate)", "华为honor(Huawei honor)", 
        		"灵云(The spirit of cloud)", "英菲克(inphic)", "大麦盒子(Domy box)", "摩托罗拉(Motorola)", "巨鹰科技(Eagle Science and Technology)", 
        		"东莞广电网络(Dongguan Broadcasting Network)", "开博尔(kaiboer)", "华数(Huashu)", "四川广电网络(Sichuan Radio and Television Network)", 
        		"美如画(MyGica)", "天敏(10moons)", "亿格瑞(EGREAT)", "中国移动(China Mobile)", "我播(WOBO)", "D-Box(D-Box)", "易视宝(IS)", 
        		"百视通(BesTV)", "沃TV(WOTV)", "中国电信(China telecom)", "百度(baidu)", "广西广电网络(Guangxi radio and TV network)", 
        		"上海东方有线(Shanghai Oriental Cable)", "深圳天威(Shenzhen Print-Rite)", "厦门(Xiamen)", "金亚股份(Asian shares)"};
        return brandNames;
    }
}
