package com.ws.up.frame.devices.ir;

// Lazily cached lists of IR device brands and models, with their accessor methods.
public class IrDeviceCatalog {
	/**
	 * brandCache1 to brandCache3 are never read or written by any method shown here; only
	 * brandCache4 serves as a cache, for getStbBrands.
	 */
	protected static String[] brandCache1;
	protected static String[] brandCache2;
	protected static String[] brandCache3;
	protected static String[] brandCache4;
	
	protected static String[] cachedListL;
	/**
	 * Builds the set-top box brand array on the first call and caches it in brandCache4. Later
	 * calls return that same array instance, so a caller that writes into it changes the result
	 * every other caller sees.
	 */
	public static final String[] getStbBrands() {
		// There is no synchronization, so two threads calling at the same time may each build an
		// array. The last write to the cache wins, and both arrays hold the same entries.
		if (brandCache4 != null) {
			return brandCache4;
		}
		String[] sa = new String[] {
			"烽火(beacon)",
			"华为(Huawei)",
			"斯达康(UTS)",
			"同洲(states)",
			"中兴(ZTE)",
			"大亚(Daya)",
			"长虹(Changhong)",
			"创维(SKYWORTH)",
			"飞利浦(PHILPS)",
			"海尔(Haier)",
			"酷乐视(Cool music)",
			"小米(Xiaomi)",
			"三星(Samsung)",
			"乐视(Letv)",
			"忆典(IDER)",
			"英菲克(Inphic)",
			"海美迪(HIMEDIA)",
			"JAV(JAV)",
			"杰科(GIEC)",
			"开博尔(Kaiboer)",
			"天敏(10Moons)",
			"迈乐(Mai le)",
			"美如画(Picture)",
			"我播(WOBO)",
			"嘉视丽(Scarlett Shili)",
			"艾普宽带(AIP broadband)",
			"康佳(Konka)",
			"爱奇艺(IDG Arts)",
			"艾视妻(AI as a wife)",
			"奥林丹顿(Oriental meal)",
			"边锋(bianfeng)",
			"冰尊(Ice statue)",
			"畅客(Chang Ke)",
			"创维大麦(SKYWORTH barley)",
			"第五元素(The fifth element)",
			"迪优美特(Diyomate)",
			"锡洛克(A Tin Lok)",
			"Fly to see(Fly to see)",
			"FireTV(FireTV)",
			"供视宝(For spot)",
			"Good star(Good star)",
			"海信(Hisense)",
			"红富士(Red Fuji)",
			"劲霸王(Jin overlord)",
			"精典(Classic)",
			"金亚(Jin Ya)",
			"金运(Kim Yun)",
			"科软(Department of soft)",
			"朗盛泰(Lang Shengtai)",
			"乐光(Music light)",
			"灵云(Ling Yun)",
			"诺清(The promise of Qing Dynasty)",
			"欧家美(Ou Jiamei)",
			"贝特斯(Bates)",
			"PPBOX(PPBOX)",
			"奇艺宝(Fantastic art treasure)",
			"瑞珀(Naperville)",
			"百度(Baidu)",
			"瑞柏(Ribb)",
			"视美(As the United States)",
			"Beans(Beans)",
			"TPmini(TPmini)",
			"拓普赛特(Tuopu Dorset)",
			"完美星空(Perfect starry sky)",
			"泰捷(Tai Jie)",
			"微星视道(MSI visual path)",
			"先科(SAST)",
			"夏新(Amoi)",
			"莹辉(Ying Hui)",
			"沂星(Yi Xing)",
			"优德信(Optimal Dickson)",
			"广东IPTV(Guangdong IPTV)",
			"芒果E族(Mango E family)",
			"全部(All)",
			"其它品牌(Other brands)",
			"PPTV(PPTV)",
			"大麦盒子(DomyBox)",
			"爱奇艺桔豆(iQIYI judou)",
			"百视通(BesTV)",
			"芒果嗨Q(Mango HiQ)",
			"7V(7V)",
			"天猫(Tmall)",
			"亿格瑞(Egreat)",
			"优酷(Youku)",
			"易视(is)",
			"中国移动(China Mobile)",
			"燧石(FlintStone)",
			"ABC(ABC)",
			"贝斯特(beisite)",
			"HDMI(HDMI)",
			"华硕(ASUS)",
			"惠科(HKC)",
			"极米(GIMI)",
			"九联(jiulian)",
			"科朗(Kelang)",
			"罗技(Logitech)",
			"MINIX(MINIX)",
			"RCA(RCA)",
			"Tronsmart(Tronsmart)",
			"TCL(TCL)",
			"天猫魔盒(Tmall)",
			"统帅盒子(iSee box)",
			"易视宝(iS)",
			"兆赫(MHz)",
			"联通(Unicom)",
			"综合(zonghe)",
			"麦格(Maige)",
			"索信(SOSOON)",
			"米看(mikan)",
			"摩西(moxi)",
			"嘉视丽(Koxsni)",
			"七音符(Great hopes-A)",
			"爱迪生(edison)",
			"美纳途(MNATU)",
			"品胜(PISEN)",
			"海橙天(Steeigood)",
			"小霸王(Xiaobawang)",
			"魔百和(Mobaihe)",
			"SSK飚王(SSK)",
			"安博(UBOX)",
			"百视达(MediaPoint)",
			"莱可(LICO)",
			"戴利普(DERIPUS)",
			"诺凯德(HERVE)",
			"微星视道(MSIDIGTAL)",
			"小芒果(iMAGO)",
			"伟皓(wihome)",
			"电信悦me(yueme)",
			"智美视(ZIMEDIA)",
			"蓝旭(Lanxu)",
			"天尚(Tshifi)",
			"九猫(JiuMao)",
			"QQBOX(QQBOX)",
			"暴风影音(BFBOX)",
			"塞维特(saiweite)",
			"普利尔(pulier)",
			"赛科达(Saikeda)",
			"美高美(MEIGAOMEI)",
			"美利多(MANYTEL)"
		};
		// Storing the array before returning is what makes later calls skip rebuilding it.
		brandCache4 = sa;
		return sa;
	}
	/**
	 * Each model entry is the brand's display string, then "-", then the model, as in
	 * "华为(Huawei)-EC1308". Matching an entry to a brand therefore depends on the prefix being
	 * spelled exactly as in the brand list. Some entries, such as the "(HUAWEI)" and "(With the
	 * island)" forms, do not match their brand list text exactly.
	 */
	public static final String[] getStbModels() {
		// The model list is cached in cachedListL and shared across calls in the same way as the
		// brand list.
		if (cachedListL != null) {
			return cachedListL;
		}
		String[] sa = new String[] {
			"烽火(beacon)-HG600",
			"华为(Huawei)-EC1308",
			"华为(Huawei)-EC2108",
			"华为(Huawei)-EC1308A",
			"华为(Huawei)-EC1308B",
			"华为(Huawei)-EC1308C",
			"华为(Huawei)-EC1308D",
			"斯达康(UTS)-P032C",
			"斯达康(UTS)-P042C",
			"同洲(states)-N6207I",
			"同洲(states)-N6809I",
			"中兴(ZTE)-B600",
			"中兴(ZTE)-B700",
			"中兴(ZTE)-B700(V2Y)",
			"中兴(ZTE)-N8609I",
			"大亚(Daya)-DS4801",
			"大亚(Daya)-DS4900",
			"长虹(Changhong)-andbop",
			"大亚(Daya)-IPTVDS4900",
			"烽火(beacon)-IPTVHG600",
			"华为(HUAWEI)-IPTV-EC2108",
			"华为(HUAWEI)-IPTV-EC1308B",
			"同洲(With the island)-IPTV-N68091",
			"同洲(With the island)-IPTV-N62071",
			"中兴(ZTE)-IPTV-N86091",
			"中兴(ZTE)-IPTV-B700V2Y",
			"芒果E族(Mango E family)-AK-001",
			"索信(SOSOON)-TP-9018",
			"索信(SOSOON)-TP-9028",
			"索信(SOSOON)-TP-9038",
			"索信(SOSOON)-TP-9048",
			"索信(SOSOON)-TP-9058",
			"索信(SOSOON)-TP-9068",
			"索信(SOSOON)-TP-9078",
			"海橙天(Steeigood)-X9",
			"小霸王(Xiaobawang)-SU6509",
			"小霸王(Xiaobawang)-SU6511",
			"小霸王(Xiaobawang)-SB628",
			"小霸王(Xiaobawang)-SB629",
			"小霸王(Xiaobawang)-SB626",
			"魔百和(Mobaihe)-CM101S",
			"安博(UBOX)-s800PLUS",
			"创维(SKYWORTH)-E310",
			"莱可(LICO)-M1",
			"莱可(LICO)-M6",
			"莱可(LICO)-X1",
			"莱可(LICO)-X2",
			"海信(Hisense)-PX1900/S",
			"诺凯德(HERVE)-X8",
			"诺凯德(HERVE)-N8",
			"微星视道(MSIDIGTAL)-RM701",
			"微星视道(MSIDIGTAL)-RM702",
			"百视通(BesTV)-R1208-A",
			"百视通(BesTV)-R3300-M",
			"伟皓(wihome)-A1",
			"伟皓(wihome)-A2",
			"伟皓(wihome)-A3",
			"伟皓(wihome)-A5",
			"伟皓(wihome)-A6",
			"伟皓(wihome)-A7",
			"伟皓(wihome)-A8",
			"伟皓(wihome)-A10",
			"伟皓(wihome)-A11",
			"智美视(ZIMEDIA)-C1",
			"智美视(ZIMEDIA)-C2",
			"智美视(ZIMEDIA)-C3",
			"智美视(ZIMEDIA)-C16",
			"智美视(ZIMEDIA)-Z600",
			"智美视(ZIMEDIA)-X3",
			"智美视(ZIMEDIA)-A9",
			"智美视(ZIMEDIA)-X7",
			"智美视(ZIMEDIA)-K9",
			"智美视(ZIMEDIA)-X16",
			"蓝旭(Lanxu)-L1",
			"蓝旭(Lanxu)-V6",
			"蓝旭(Lanxu)-V8",
			"蓝旭(Lanxu)-T1",
			"蓝旭(Lanxu)-T3",
			"蓝旭(Lanxu)-Q3",
			"蓝旭(Lanxu)-Q5",
			"蓝旭(Lanxu)-Q7",
			"蓝旭(Lanxu)-Q2",
			"蓝旭(Lanxu)-H8",
			"蓝旭(Lanxu)-T9",
			"天尚(Tshifi)-RC03",
			"九猫(JiuMao)-H9",
			"九猫(JiuMao)-H15"
		};
		cachedListL = sa;
		return sa;
	}
	
	protected static String[] cachedListM;
	/**
	 * Same lazy-cache pattern as getStbBrands, using cachedListM for the camera brands.
	 */
	public static final String[] getCameraBrands() {
		if (cachedListM != null) {
			return cachedListM;
		}
		String[] sa = new String[] {
			"爱国者(aigo)",
			"奥林巴斯(Olympus Corporation)",
			"佳能(Canon)",
			"柯达(Kodak)",
			"三洋(SANYO)",
			"索尼(SONY)",
			"尼康(Nikon)",
			"欧达(ORDRO)",
			"曼富图(Manfrotto)",
			"徕卡(Leica)"
		};
		cachedListM = sa;
		return sa;
	}
	protected static String[] cachedListN;
	/**
	 * Camera models use the brand-dash-model format. Every entry shown here belongs to a single
	 * brand.
	 */
	public static final String[] getCameraModels() {
		if (cachedListN != null) {
			return cachedListN;
		}
		String[] sa = new String[] {
			"索尼(SONY)-NEX-5T",
			"索尼(SONY)-NEX-5R",
			"索尼(SONY)-A6000",
			"索尼(SONY)-A7R",
			"索尼(SONY)-A7S"
		};
		cachedListN = sa;
		return sa;
	}

	protected static String[] cachedListO;
	/**
	 * The aircon brands include "全部(ALL)" as an ordinary entry, so callers that show every brand
	 * will list it alongside the real ones.
	 */
	public static final String[] getAirconBrands() {
		if (cachedListO != null) {
			return cachedListO;
		}
		String[] sa = new String[] {
			"爱国者(aigo)",
			"贝昂(BEIANG)",
			"松下(Panasonic)",
			"万利达(Malata)",
			"西屋(Westinghouse Electric Corporation)",
			"莱特艾尔(LIGHTAIR)",
			"逸思净(EASETIME)",
			"艾美特(Airmate)",
			"颐净(YEAQIN)",
			"全部(ALL)"
		};
		cachedListO = sa;
		return sa;
	}
	
	protected static String[] cachedListP;
	/**
	 * Aircon models are cached in cachedListP and use the brand-dash-model format.
	 */
	public static final String[] getAirconModels() {
		if (cachedListP != null) {
			return cachedListP;
		}
		String[] sa = new String[] {
			"逸思净(EASETIME)-S590",
			"逸思净(EASETIME)-W299070",
			"艾美特(Airmate)-AC17"
		};
		cachedListP = sa;
		return sa;
	}


	protected static String[] cachedListS;
	/**
	 * "海尔(Haier)" appears twice in this array, so the length is 13 while there are only 12
	 * distinct brands. Code that indexes or counts brands sees both copies.
	 */
	public static final String[] getWaterHeaterBrands() {
		if (cachedListS != null) {
			return cachedListS;
		}
		String[] sa = new String[] {
			"3M(3M)",
			"艾雷特(aileite)",
			"A.0.史密斯(A.0.SMITH)",
			"ARISTON(ARISTON)",
			"法罗力(Ferroli)",
			"格兰仕(Galaz)",
			"海尔(Haier)",
			"Luxtronex(Luxtronex)",
			"美的(Midea)",
			"先科(SAST)",
			"西门子(SIEMENS)",
			"澳柯玛(AUCMA)",
			"海尔(Haier)"
		};
		cachedListS = sa;
		return sa;
	}

	protected static String[] cachedListT;
	/**
	 * Water heater models are cached in cachedListT. Each entry's brand prefix matches a brand
	 * listed by getWaterHeaterBrands.
	 */
	public static final String[] getWaterHeaterModels() {
		if (cachedListT != null) {
			return cachedListT;
		}
		String[] sa = new String[] {
			"澳柯玛(AUCMA)-FCD-50B206",
			"海尔(Haier)-ES60H-EP(E)",
			"海尔(Haier)-ES60H-EP(U1)",
			"海尔(Haier)-ES80",
			"海尔(Haier)-ES50H-G1(E)",
			"海尔(Haier)-ES60H-G1"
		};
		cachedListT = sa;
		return sa;
		
	}
	
}
