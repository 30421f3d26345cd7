package com.ws.up.frame.devices.ir;

/**
 * Holds two fixed lists of display names; each getter builds its array once, then returns that
 * same instance to all later callers.
 */
public class IrDeviceCatalog {
	
	/**
	 * These two arrays are not filled or read by either getter. The getters use only cachedListF
	 * and brandCache2.
	 */
	protected static String[] deviceNames;
	protected static String[] brandNames;
	
	
	//========== Cached lists ==================================
	
	protected static String[] cachedListF;

	
	
	
	
	/**
	 * Each entry has the form "local name(English name)-model". A caller that splits it should
	 * split at the first ")-" and not at the first "-", because model codes such as "GX-013" or
	 * "DVT-5505B-PK" and some names such as "D-Box" contain hyphens themselves.
	 */
	public static final String[] getDeviceModels() {
		// The null check plus the later assignment is not synchronized. Two threads calling at
		// once can each build a list, and the last assignment wins. Both lists are equal in
		// content, so callers still get the same names either way.
		if(cachedListF != null) return cachedListF;
		
		// The order of entries is their index order in the returned array, and entries are grouped
		// by brand. If callers use an index as a key, insert new models only at the end, so
		// existing indices keep pointing at the same entry.
		String[] liste = new String[]{
			"广西广电网络(Guangxi radio and television networks)-GX-013",
			"广西广电网络(Guangxi radio and television networks)-GX-016",
			"广西广电网络(Guangxi radio and television networks)-GX-008",
			"广西广电网络(Guangxi radio and television networks)-GX-019",
			"广西广电网络(Guangxi radio and television networks)-GX-006",
		
		
			"烽火(fiberHome)-HG600",
			"烽火(fiberHome)-HG650",
			"烽火(fiberHome)-HG680",
			"烽火(fiberHome)-HG680-Z",
			"烽火(fiberHome)-I16",
			"烽火(fiberHome)-I10",
			"烽火(fiberHome)-I10-A",
			
			"乐视机顶盒(Music as STB)-RC09K",
			"乐视机顶盒(Music as STB)-C1",
			"乐视机顶盒(Music as STB)-C1S",
			
			"深圳天威(Shenzhen Print-Rite)-N9201",
			"深圳天威(Shenzhen Print-Rite)-N9101",
			"深圳天威(Shenzhen Print-Rite)-N8908",
			"深圳天威(Shenzhen Print-Rite)-N8606",
			
			
			"百度(baidu)-2S",
			"百度(baidu)-3S",
			
			"天猫(Tmall)-M10",
			"天猫(Tmall)-M11",
			"天猫(Tmall)-M12",
			"天猫(Tmall)-M13",
			
			"金亚股份(Asian shares)-JY-DC200",
			"金亚股份(Asian shares)-JY-DC300",
			"金亚股份(Asian shares)-JY-DC310",
			
			
			"迪优美特(Di beautiful special)-A6II",
			"迪优美特(Di beautiful special)-X6II",
			"迪优美特(Di beautiful special)-S6",
			"迪优美特(Di beautiful special)-S7",
			"迪优美特(Di beautiful special)-S8",
			"迪优美特(Di beautiful special)-S9",
			"迪优美特(Di beautiful special)-Q8",
		
			
			"华为honor(Huawei honor)-M321",
			"华为honor(Huawei honor)-M330",
				
			"上海东方有线(Shanghai Oriental Cable)-SC8022T",
			"上海东方有线(Shanghai Oriental Cable)-DVT-5505B",
			"上海东方有线(Shanghai Oriental Cable)-DVT-5505B-PK",
			
			"海信(Hisense)-KL1616",
			"海信(Hisense)-MP-606H-B",
			
			"创维(Skyworth)-E900",
			"创维(Skyworth)-E2100",
			"创维(Skyworth)-E506",
			"创维(Skyworth)-RMC-C285",
			"创维(Skyworth)-I71",
			"创维(Skyworth)-I71S",
			"创维(Skyworth)-S800",
			"创维(Skyworth)-A601",
			"创维(Skyworth)-A801",
			
			"中国电信(China telecom)-EC2108",
			"中国电信(China telecom)-EC1308",
			"中国电信(China telecom)-ZXV10",
			"中国电信(China telecom)-B600",
			"中国电信(China telecom)-V4C",
			"中国电信(China telecom)-B700",
			"中国电信(China telecom)-V5C",
			"中国电信(China telecom)-V2A",
			"中国电信(China telecom)-V2L",
			"中国电信(China telecom)-E900",
			"中国电信(China telecom)-E8205",
			"中国电信(China telecom)-E910",
			"中国电信(China telecom)-E950",
			"重庆(Chongqing)-XS-213",
			"厦门(Xiamen)-RC-002-0A",				
			"灵云(The spirit of cloud)-Q2",
			"灵云(The spirit of cloud)-Q3",
			"灵云(The spirit of cloud)-Q5",
			"灵云(The spirit of cloud)-H8",
			
			
			"华为(Huawei)-EC6108V9U", 
			"英菲克(inphic)-i6",
			"英菲克(inphic)-i7",
			"英菲克(inphic)-i8",
			"英菲克(inphic)-i9",
			"英菲克(inphic)-i10",
			"英菲克(inphic)-i12",
			"大麦盒子(Domy box)-DM1016",
			"大麦盒子(Domy box)-DMR-01B",
			"大麦盒子(Domy box)-DMR-DMR-02B",
			
			"巨鹰科技(Eagle Science and Technology)-JY012306",
			"巨鹰科技(Eagle Science and Technology)-JY032308",
			"巨鹰科技(Eagle Science and Technology)-DVB-C",
			"巨鹰科技(Eagle Science and Technology)-GE-8810D",
			
			"东莞广电网络(Dongguan Broadcasting Network)-DVB-D168",
			"东莞广电网络(Dongguan Broadcasting Network)-DVB-D268",
			"东莞广电网络(Dongguan Broadcasting Network)-DVB-D668D",
			"东莞广电网络(Dongguan Broadcasting Network)-DVB-D668",
			
			"开博尔(kaiboer)-F1",
			"开博尔(kaiboer)-F2",
			"开博尔(kaiboer)-F3",
			"开博尔(kaiboer)-M1",
			"开博尔(kaiboer)-M6",
			"开博尔(kaiboer)-M8",
			"开博尔(kaiboer)-M9",
			"开博尔(kaiboer)-H6",
			"华数(Huashu)-SD310",
			
			
			"四川广电网络(Sichuan Radio and Television Network)-C7600",
			"四川广电网络(Sichuan Radio and Television Network)-C8000",
			"四川广电网络(Sichuan Radio and Television Network)-SBC2",
			
			"美如画(MyGica)-A11",
			"美如画(MyGica)-A3",
			"美如画(MyGica)-A4",
			"美如画(MyGica)-A6",
			"美如画(MyGica)-V5",
			"美如画(MyGica)-V7",
			"美如画(MyGica)-X8",
			"美如画(MyGica)-H3",
			
			
			
			"天敏(10moons)-D6",
			"天敏(10moons)-D8",
			"天敏(10moons)-LFT2",
			"天敏(10moons)-LT390W",
			"天敏(10moons)-LT380W",
			
			"亿格瑞(EGREAT)-V7",
			"亿格瑞(EGREAT)-V12",
			"亿格瑞(EGREAT)-X6",
			"亿格瑞(EGREAT)-X6II",
			"亿格瑞(EGREAT)-V2",
			"亿格瑞(EGREAT)-X1",
			"亿格瑞(EGREAT)-Q3",
			"亿格瑞(EGREAT)-Q6",
			
			"中国移动(China Mobile)-CMC-01-E",
			"中国移动(China Mobile)-G110",
			"中国移动(China Mobile)-G220",
			
			"我播(WOBO)-i6",
			"我播(WOBO)-i5",
			"我播(WOBO)-q5",
			
			"D-Box(D-Box)-D200",
			"D-Box(D-Box)-D202",
			"D-Box(D-Box)-D230",
			"D-Box(D-Box)-D300",
			"D-Box(D-Box)-D301",
				
			"易视宝(IS)-E2",
			"易视宝(IS)-E2s",
			"易视宝(IS)-E3",
			"易视宝(IS)-E4",
			"易视宝(IS)-E4L",
			"易视宝(IS)-E4S",
			
			"百视通(BesTV)-R1229",
			"沃TV(WOTV)-Q5",
				
			
		};
		
		
		// Caching happens here by assigning and returning in one step, so every later call returns
		// this very array rather than a copy. Any caller that writes into an element changes what
		// all other callers see from then on.
		return cachedListF = liste;
	} //end getDeviceModels
	
	
	//---------------------------------------------------------------------------
	//------------ Brands -----------------------------------------------------
	//---------------------------------------------------------------------------

	
	protected static String[] brandCache2;

	
	/**
	 * The list holds only the brand part, so it cannot be matched directly against model entries,
	 * which add a "-model" suffix.
	 */
	public static final String[] getBrandNames2() {
		// The same lazy cache as the model list. The null check and the assignment are not
		// synchronized, and the array handed out is shared, not copied.
		if(brandCache2 != null) return brandCache2;
		
		
		// Each entry has the form "local name(English name)" with no model part, unlike the model
		// list. The fixed "其它品牌(Other brands)" entry sits in the middle of the list, not at the
		// end, so a caller must not assume the last index means "other".
		String[] liste = new String[]{
			"步步高(BBK)",
			"金正(Kim)",
			"TCL(TCL)",
			"长虹(Changhong)",
			"创维(Skyworth)",
			"大宇(Da Yu)",
			"东芝(T0SHIBA)",	
			"飞利浦(Philips)",	
			"海尔(Haier)",	
			"海信(Hisense)",	
			"杰科(GIEC)",	
			"康佳(Konka)",	
			"奇声(Qisheng)",	
			"日立(Hitachi)",	
			"三星(Samsung)",	
			"三洋(Sanyo)",	
			"松下(Panasonic)",	
			"索尼(Sony)" ,	
			"万利达(Malata)",	
			"夏普(Sharp)",	
			"夏新(Amoi)",	
			"先科(Yushchenko)",	
			"新科(Shinco)",
			"其它品牌(Other brands)",
			"爱华(Aiwa)",
			"宝立创(Polytron)",
			"三垦(sanken)",
			"LG(LG)",
			"有用(ADVANTE)",
			"先行(ADVANCE)",
			"东盟(AICO)",
			"爱子(AIKO)",
			"阿基拉(AKIRA)",
			"ALLSONIC(ALLSONIC)",
			"亚马逊(AMAZONE)",
			"岚(ARASHI)",
			"晨曦(ASAKI)",
			"ASATRON(ASATRON)",
			"AZAYAKA(AZAYAKA)",
			"古巴(BCA)",
			"BDXBB(BDXBB)",
			"蓝天(BLUESKY)",
			"意大利(BOMBA)",
			"BRATRON/BRAVIA(BRATRON/BRAVIA)",
			"系统(CAESAR)",
			"加州(CALIFORNIA)",
			"科比(COBY)",
			"加利福(CMC)",
			"水晶(CRYSTAL)",
			"CYBERGREEN(CYBERGREEN)",
			"赛博(CYBERTRON)",
			"DAEWO(DAEWO)",
			"大建(DAIKEN)",
			"泰达(DAITA)",
			"DELTRONIC(DELTRONIC)",
			"卫星(DIGISAT)",
			"视频(DVD VIDEO)",
			"直投式(DVS)",
			"发电(ELECTRIC)",
			"精英(ELITE)",
			"存储器(EPROM)",
			"专家(EXPERT)",
			"延长(EXTEND)",
			"一线(FIRSTLINE)",
			"前(FRONT)",
			"FUJIELECTRIC(FUJIELECTRIC)",
			"富士山(FUJIYAMA)",
			"伽玛(GAMMA)",
			"富瑞驰(FURICHI)",
			"车(GEM)",
			"综合(GMC)",
			"高斯(GNG)",
			"HANNOCHS(HANNOCHS)",
			"HATEH(HATEH)",
			"秘密(HIMITSU)",
			"HITARO(HITARO)",
			"霍伊(HOYE)",
			"现代(HYUNDAI)",
			"一番(ICHIBAN)",
			"ICHICO(ICHICO)",
			"ICHITECH(ICHITECH)",
			"Iluv(Iluv)",
			"振新(INNOVO)",
			"日本(JAPAN)",
			"胜利(JVC)",
			"胜利VCD(JVC VCD )",
			"金子(KANEKO)",
			"河内(KAWACHI )",
			"圆锥形(KCL)",
			"KENDWAY(KENDWAY)",
			"坑(KENG)",
			"建伍(KENWOOD)",
			"小泉(KOIZUMI)",
			"键传模(KTM)",
			"枪骑兵(LANCER)",
			"集成(LSI)",
			"福星(LUCKY STAR)",
			"马司尼(MARUNI)",
			"MARUSHIN(MARUSHIN)",
			"矩阵(MATRIX)",
			"松井(MATSUI)",
			"松日(MATSUNICHI)",
			"万朗(MAXTRON)",
			"马亚卡(MAYAKA)",
			"宏大(MEGA)",
			"水户(MITO)",
			"MITOCHIBA(MITOCHIBA)",
			"三越(MITSUKOSHI)",
			"群(MULTIFACE)",
			"中井(NAKAI)",
			"NANAOTECH(NANAOTECH)",
			"御台场(ODAIBA)",
			"OKAIDO(OKAIDO)",
			"装甲(PANZER)",
			"PARDIO(PARDIO)",
			"铂矿(PLATINUM)",
			"先锋(PIONEER)",
			"接线器(PLUS)",
			"护眼(POLYVISION)",
			"昆腾(QUANTUM)",
			"皇家(ROYAL)",
			"燐子(RINRE)",
			"代号(ROVER)",
			"SASUKI(SASUKI)",
			"SHASUGI(SHASUGI)",
			"SIEKO(SIEKO)",
			"SGK(SGK)",
			"白银(SILVER/SKYDRIVE)",
			"SINYOKU(SINYOKU)",
			"SOUGAU(SOUGAU)",
			"美裕(STARPLUS)",
			"斯特尔(STELLE)",
			"SUNSONIC(SUNSONIC)",
			"饱和(SUPERSAT)",
			"大正(TAISHO)",
			"海人草(TANAKA)",
			"TEKYO(TEKYO)",
			"TICSONIC(TICSONIC)",
			"花床(TORI)",
			"联合(UNIFY)",
			"UNISAT(UNISAT)",
			"VEGATRON(VEGATRON)",
			"毒(VENON)",
			"沃尔(VIAR)",
			"维玛(VIMA)",
			"维尔康姆(VIOCOM)",
			"VIOTEC(VIOTEC)",
			"VISHIBA(VISHIBA)",
			"维特纶(VITRON)",
			"世界之星(WORLDSTAR)",
			"X-PERT(X-PERT)",
			"YAMASTAR(YAMASTAR)",
			"吉川(YOSHIKAWA)",
			"荣代(YUNDAI)",
			"ZYREX(ZYREX)",
			"流动(DVD MOBIL)",
			"PORTABLE(PORTABLE)",
			"华录(Hua Lu)",
			"马兰士(Marantz)",
			"0PP0(0PP0)",
			"山水(Landscape)",
			"碧维视(BEVIX)"
		
		};
		
		return brandCache2 = liste;
	} //end getBrandNames2
	
	

}
