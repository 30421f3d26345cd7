package com.ws.up.frame.devices.ir;

// Holds the cached brand list and the cached model list for infrared remote devices,
// with the lookup methods that fill them.
public class IrDeviceCatalog {
	
	/**
	 * Builds the brand array on the first call and returns that same array on every later call, so
	 * a caller that writes into the result changes what all later callers see. There is no
	 * locking, so two threads calling at once may each build an array; whichever assignment lands
	 * last stays in the cache.
	 */
	public static final String[] getBrands()
	{
		// A non-null cache means the array has already been built, so the literal below is never
		// rebuilt after the first call.
		if (brandCache5 != null)
		{
			return brandCache5;
		}
		
		// Each entry has the form "displayName(latinName)"; for names kept in Latin script both
		// parts match, e.g. "Bose(Bose)". Some brands appear more than once under different
		// display names, for example "Alpine(Alpine)" and "阿尔派(Alpine)", so callers cannot treat
		// the Latin name as a unique key.
		String[] bc5 = new String[] 
    	    	{
    			"ADC(ADC)","AcousticResearch(AcousticResearch)","AcousticSolutions(AcousticSolutions)","Adcom(Adcom)",
    			"Aesthetix(Aesthetix)","Alpine(Alpine)","AltecLansing(AltecLansing)","Amstrad(Amstrad)","Anthem(Anthem)",
    			"Arcam(Arcam)","AudioAccess(AudioAccess)","AudioEase(AudioEase)","AudioResearch(AudioResearch)",
    			
    			"Audio Technica(Audio Technica)","Audiolab(Audiolab)","Auvio(Auvio)","爱华(Aiwa)","B&K(B&K)",
    			
    			"BaumannMeyer(BaumannMeyer)","Bel Canto(Bel Canto)","Bose(Bose)","BostonAcoustics(BostonAcoustics)",
    			"BowersandWilkins(BowersandWilkins)","步步高(BBK)","Carver(Carver)","Cary(Cary)","Citation(Citation)",
    			"Creative(Creative)","Curtis(Curtis)","DSE(DSE)","Durabrand(Durabrand)","东芝(T0SHIBA)",
    			"迪耐斯(Dynnex)","Emotiva(Emotiva)","Fisher(Fisher)","Fosgate(Fosgate)","飞利浦(Philips)",
    			"GE(GE)","HarmanKardon(HarmanKardon)","Humax(Humax)","Integra(Integra)","iLive(iLive)",
    			"iSymphony(iSymphony)",
    			
    			"JBL(JBL)","JCPenney(JCPenney)","Jeff Rowland(Jeff Rowland)","Jensen(Jensen)","健伍(Kenwood)",
    			"金正(Nintaus)","KEF(KEF)","KLH(KLH)","Klipsch(Klipsch)","Koss(Koss)","Krell(Krell)","卡西欧(Casio)",
    			"科比(Coby)",
    			
    			"LG(LG)","Leema Acustics(Leema Acustics)","Lexicon(Lexicon)","Linn(Linn)","Luxman(Luxman)",
    			"罗技(Logitech)","MBL(MBL)","Macintosh(Macintosh)","Mclntosh(Mclntosh)","Meridian(Meridian)",
    			"Mondial(Mondial)","美格(MeiGe)","马兰士(MARANTZ)",
    			
    			"NAD(NAD)","Naim(Naim)","Nakamichi(Nakamichi)","Nikko(Nikko)","Niles(Niles)","Norcent(Norcent)",
    			"Nuvision(Nuvision)","Nuvo(Nuvo)",
    			
    			"Onkyo(Onkyo)","Optimus(Optimus)","Outlaw(Outlaw)","Outlaw Audio(Outlaw Audio)",
    			
    			"PS Audio(PS Audio)","Paramax(Paramax)","Parasound(Parasound)","PeachTree(PeachTree)","Polk(Polk)",
    			"Polk Audio(Polk Audio)","Precision(Precision)","Primare(Primare)",
    			
    			"Qmax(Qmax)","RCA(RCA)","Realistic(Realistic)","Regent(Regent)","Rotel(Rotel)","Russound(Russound)",
    			"日电(NEC)","日立(Hitachi)",
    			
    			"SSI(SSI)","Scott(Scott)","Sherwood(Sherwood)","Sim Audio(Sim Audio)","Sirius(Sirius)",
    			"Sound Stream(Sound Stream)","Soundesign(Soundesign)","Sunfire(Sunfire)","Sylvania(Sylvania)",
    			"三星(Samsung)","三洋(Sanyo)","三菱(Mitsubishi)","声光(Soniq)","山水(Sansui)","松下(Panasonic)",
    			"索尼(Sony)",
    			
    			"胜利(JVC)","Teac(Teac)","Technics(Technics)","Tivoli(Tivoli)","天龙(Denon)","汤姆逊(Thonmson)",
    			
    			"UEI(UEI)",
    			
    			"Velodyne(Velodyne)","Victor(Victor)","Videologic(Videologic)","Vizio(Vizio)",
    			
    			"先锋(Pioneer)","夏普(Sharp)","新科(Shinco)","影雅(Insignia)","雅佳(Akai)","雅马哈(Yamaha)","ZVOX(ZVOX)",
    			"Zenith(Zenith)",

    			"ADA(ADA)",
    			"阿尔派(Alpine)",
    			"爱浪(Avlight)",
    			"爱琴(Adcom)",
    			"阿拉贡(Aragon)",
    			"安桥(onkyo)",
    			"傲立(Audiolab)",
    			"奥利佳(Audiolab)",
    			"奥特蓝星(Altec lansing)",
    			"宝丽音(Parasound)",
    			"博士(Bose)",
    			"波士顿声学(Boston Acoustics)",
    			"创新(Creative)",
    			"丹尼克斯(Dynex)",
    			"蒂雅克(Teac)",
    			"Dwin(Dwin)",
    			"奋达(Fenda)",
    			"高飞(gaofei)",
    			"哈曼卡顿(Harman Kardon)",
    			"皇冠(Crown)",
    			"架势(Classe)",
    			"杰士(Klipsch)",
    			"卡维(Carver)",
    			"来福(Fosgate)",
    			"莱斯康(Lexicon)",
    			"朗泉(Creek)",
    			"莲(Linn)",
    			"力仕(Luxman)",
    			"路遥(Rotel)",
    			"马格兰(Magelan)",
    			"麦博(Microlab)",
    			"麦景图(Mcintosh)",
    			"漫步者(Edifier)",
    			"翩美(Primare)",
    			"普乐之声(Polk Audio)",
    			"奇力(Krell)",
    			"日高(Nikko)",
    			"Sears(Sears)",
    			"声光智能科技(Soniq)",
    			"狮龙(Sherwood)",
    			"Sima(Sima)",
    			"铁三角(Audio Technica)",
    			"威力登(Velodyne)",
    			"先科(SAST)",
    			"小蜜蜂(Xiaomifeng)",
    			"夏新(Amoi)",
    			"西凡尼亚(Sylvania)",
    			"雅俊(Arcam)",
    			"英国之宝(Meridian)",
    			"中道(Nakamichi)",
    			"爱国者(aigo)",
    			"艾森(aisen)",
    			"艾特铭客(Abramtek)",
    			
    			"ALTEC(ALTEC)",
    			"AMC(AMC)",
    			"奥特尼斯(ATNS)",
    			"ARC(ARC)",
    			"Audio Ease(Audio Ease)",
    			"Audio Innovations(Audio Innovations)",
    			"Audio Matrix(Audio Matrix)",
    			"AudioSource(AudioSource)",
    			"八达(BaDa)",
    			"奔腾(BNTN)",
    			"BMB(BMB)",
    			"Bogen(Bogen)",
    			"Britania(Britania)",
    			"Cambridge Audio(Cambridge Audio)",
    			"长虹(ChangHong)",
    			"Channel Vision(Channel Vision)",
    			"Chiro(Chiro)",
    			"创维(Skyworth)",
    			"达伦(DALEN)",
    			"大鹰(Theta Digital)",
    			"DCS(DCS)",
    			"德仕(DOSS)",
    			"耳神(Earson)",
    			"发路达(Faroudja)",
    			"飞歌(Philco)",
    			"凤之声(FengZhiSheng)",
    			"根德(Grundig)",
    			"Gradiente(Gradiente)",
    			"海尔(Haier)",
    			"海信(Hisense)",
    			"HNM(HNM)",
    			"汇点(Counterpoint)",
    			"惠威(HuiWei)",
    			"湖山(HuShan)",
    			"IFIMAX(IFIMAX)",
    			"JC Penny(JC Penny)",
    			"健亚(JianYa)",
    			"KDS(KDS)",
    			"Kustom(Kustom)",
    			"Leema Acoustics(Leema Acoustics)",
    			"乐视(LeTV)",
    			"丽音(CAV)",
    			"丽尊(LINKMAN)",
    			"Magnavox(Magnavox)",
    			"麦博梵高(MBFG)",
    			"麦拿伦(Tag Mclaren)",
    			"马克莱文森(Mark Levinson)",
    			"美的(Midea)",
    			"美声(Mission)",
    			"美时(HomeTime)",
    			"茗(Naim)",
    			"MOCHA(MOCHA)",
    			"纽曼(Newsmy)",
    			"NOD(NOD)",
    			"Nordmende(Nordmende)",
    			"Novaplex(Novaplex)",
    			"欧迪福斯(Audiovox)",
    			"拍得丽(Premier)",
    			"苹果(Apple)",
    			"奇声(QiSheng)",
    			"Revox(Revox)",
    			"瑞轩(Vizio)",
    			"Russoud(Russoud)",
    			"三穗(Sansui)",
    			"Sentra(Sentra)",
    			"圣歌(Anthem)",
    			"Theta(Theta)",
    			"天籁(Tanlay)",
    			"天敏(10moons)",
    			"天逸(Winner)",
    			"统帅(Leader)",
    			"VDiGi(VDiGi)",
    			"Venture(Venture)",
    			"Wadia(Wadia)",
    			"malata(malata)",
    			"威格(Wiege)",
    			"现代(Hyundai)",
    			"熊猫(Panda)",
    			"雅迪(Yadi)",
    			"雅兰仕(Earise)",
    			"悦辰电子(RSR)",
    			"钟神(JungSon)"
    	    	};
		// Store the array before returning it; without this assignment every call would allocate
		// the whole literal again.
		brandCache5 = bc5;
		return bc5;
	}//end of getBrands()

	/**
	 * Works the same way as getBrands(): it fills the model cache on first use and hands out the
	 * shared array afterwards.
	 */
	public static final String[] getModels2()
	{
		// Return the cached model array if one exists, skipping the literal below.
		if (cachedListV != null)
		{
			return cachedListV;
		}
		// Yamaha

		String[] ss = new String[] 
    	    	{
    			"雅马哈(Yamaha)-DSP-AX361",
    			"雅马哈(Yamaha)-YHT-280",
    			"雅马哈(Yamaha)-RAV283",
    			
    			
    			"索尼(SONY)-RMT-VB100C",
    			};
		// Cache the model array so later calls return this same instance.
		cachedListV = ss;
		return ss;
	}//end of getModels2()
	
	/**
	 * All of these arrays start as null, and a null value is what signals the lazy builders to
	 * fill them on first use. Only brandCache5 and cachedListV are assigned in this class.
	 */
	protected static String[] deviceNames = null;
	protected static String[] cachedListT = null;
	protected static String[] cachedListS = null;
	protected static String[] brandCache5 = null;
	protected static String[] cachedListV = null;

}//end of IrDeviceCatalog
