/*
 * Holds a registry of study-algorithm objects as static constants, plus helpers that scan
 * fixed-length windows of DoubleSeries values. Each constant is created once, in textual order,
 * when StudyAlgorithm is first initialized, and can be shared by any caller. The window helpers
 * read period consecutive values at offsets index, index+1, …, index+period-1 from a caller-chosen
 * start offset. Most return NaN when the series is too short rather than reading past its end. Two
 * of them subtract the result of SMA.compute from each window value. Each instance keeps a code
 * string, used as the prefix of a localized label key, and an array of dependency strings.
 */
package unnamed;

import com.veldefen.atas.framework.markets.studies.ac.AcAlgo;
import com.veldefen.atas.framework.markets.studies.acc.AccAlgo;
import com.veldefen.atas.framework.markets.studies.ad.AdAlgo;
import com.veldefen.atas.framework.markets.studies.adb.AdbAlgo;
import com.veldefen.atas.framework.markets.studies.adl.AdlAlgo;
import com.veldefen.atas.framework.markets.studies.adr.AdrAlgo;
import com.veldefen.atas.framework.markets.studies.adx.AdxAlgo;
import com.veldefen.atas.framework.markets.studies.adxr.AdxrAlgo;
import com.veldefen.atas.framework.markets.studies.alf.AlfAlgo;
import com.veldefen.atas.framework.markets.studies.aligator.AligatorAlgo;
import com.veldefen.atas.framework.markets.studies.alma.AlmaAlgo;
import com.veldefen.atas.framework.markets.studies.ama.AmaAlgo;
import com.veldefen.atas.framework.markets.studies.ao.AoAlgo;
import com.veldefen.atas.framework.markets.studies.apo.ApoAlgo;
import com.veldefen.atas.framework.markets.studies.aroon.AroonAlgo;
import com.veldefen.atas.framework.markets.studies.aroonoscillator.AroonOscillatorAlgo;
import com.veldefen.atas.framework.markets.studies.asi.AsiAlgo;
import com.veldefen.atas.framework.markets.studies.asio.AsioAlgo;
import com.veldefen.atas.framework.markets.studies.atr.AtrAlgo;
import com.veldefen.atas.framework.markets.studies.bb.BbAlgo;
import com.veldefen.atas.framework.markets.studies.bbpb.BbpbAlgo;
import com.veldefen.atas.framework.markets.studies.bbw.BbwAlgo;
import com.veldefen.atas.framework.markets.studies.bop.BopAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BearishBeltHoldAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BearishEngulfingAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BearishHaramiAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BearishHaramiCrossAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BullishBeltHoldAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BullishEngulfingAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BullishHaramiAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.BullishHaramiCrossAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.DarkCloudCoverAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.DojiAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.DownsideTasukiGapAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.EveningStarAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.FallingThreeMethodsAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.HammerAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.HangingManAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.InvertedHammerAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.MorningStarAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.PiercingLineAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.RisingThreeMethodsAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.ShootingStarAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.StickSandwichAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.ThreeBlackCrowsAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.ThreeWhiteSoldiersAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.UpsideGapTwoCrowsAlgo;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.algos.UpsideTasukiGapAlgo;
import com.veldefen.atas.framework.markets.studies.cbci.CbciAlgo;
import com.veldefen.atas.framework.markets.studies.cbdo.CbdoAlgo;
import com.veldefen.atas.framework.markets.studies.cbravg.CbravgAlgo;
import com.veldefen.atas.framework.markets.studies.cc.CcAlgo;
import com.veldefen.atas.framework.markets.studies.cci.CciAlgo;
import com.veldefen.atas.framework.markets.studies.cfo.CfoAlgo;
import com.veldefen.atas.framework.markets.studies.chartmarkup.ChartMarkupAlgo;
import com.veldefen.atas.framework.markets.studies.chv.ChvAlgo;
import com.veldefen.atas.framework.markets.studies.cmf.CmfAlgo;
import com.veldefen.atas.framework.markets.studies.cmo.CmoAlgo;
import com.veldefen.atas.framework.markets.studies.co.CoAlgo;
import com.veldefen.atas.framework.markets.studies.cog.CogAlgo;
import com.veldefen.atas.framework.markets.studies.coppockcurve.CoppockCurveAlgo;
import com.veldefen.atas.framework.markets.studies.cp.CpAlgo;
import com.veldefen.atas.framework.markets.studies.cr2.Cr2Algo;
import com.veldefen.atas.framework.markets.studies.cvi.CviAlgo;
import com.veldefen.atas.framework.markets.studies.dema.DemaAlgo;
import com.veldefen.atas.framework.markets.studies.demarker.DemarkerAlgo;
import com.veldefen.atas.framework.markets.studies.dma.DmaAlgo;
import com.veldefen.atas.framework.markets.studies.dmi.DmiAlgo;
import com.veldefen.atas.framework.markets.studies.donch.DonChAlgo;
import com.veldefen.atas.framework.markets.studies.dpo.DpoAlgo;
import com.veldefen.atas.framework.markets.studies.dummy.DummyAlgo;
import com.veldefen.atas.framework.markets.studies.efcc.EfccAlgo;
import com.veldefen.atas.framework.markets.studies.efcog.EfcogAlgo;
import com.veldefen.atas.framework.markets.studies.efi.EfiAlgo;
import com.veldefen.atas.framework.markets.studies.efrsi.EfRsiAlgo;
import com.veldefen.atas.framework.markets.studies.eft.EftAlgo;
import com.veldefen.atas.framework.markets.studies.elderray.ElderRayAlgo;
import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;
import com.veldefen.atas.framework.markets.studies.eom.EomAlgo;
import com.veldefen.atas.framework.markets.studies.etb.EtbAlgo;
import com.veldefen.atas.framework.markets.studies.evwma.EvwmaAlgo;
import com.veldefen.atas.framework.markets.studies.ewo.EwoAlgo;
import com.veldefen.atas.framework.markets.studies.fibonaccibands.FibonacciBandsAlgo;
import com.veldefen.atas.framework.markets.studies.frama.FramaAlgo;
import com.veldefen.atas.framework.markets.studies.gannhilo.GannHiLoAlgo;
import com.veldefen.atas.framework.markets.studies.gapo.GapoAlgo;
import com.veldefen.atas.framework.markets.studies.gdema.GdemaAlgo;
import com.veldefen.atas.framework.markets.studies.gma.GmaAlgo;
import com.veldefen.atas.framework.markets.studies.heikinashi.HeikinAshiAlgo;
import com.veldefen.atas.framework.markets.studies.hema.HemaAlgo;
import com.veldefen.atas.framework.markets.studies.hhll.HhllAlgo;
import com.veldefen.atas.framework.markets.studies.hlc3.Hlc3Algo;
import com.veldefen.atas.framework.markets.studies.hma.HmaAlgo;
import com.veldefen.atas.framework.markets.studies.hml.HmlAlgo;
import com.veldefen.atas.framework.markets.studies.hv.HvAlgo;
import com.veldefen.atas.framework.markets.studies.ian.IanAlgo;
import com.veldefen.atas.framework.markets.studies.ichimoku.IchimokuAlgo;
import com.veldefen.atas.framework.markets.studies.iftcc.IftccAlgo;
import com.veldefen.atas.framework.markets.studies.iftcci.IftcciAlgo;
import com.veldefen.atas.framework.markets.studies.iftrsi.IftrsiAlgo;
import com.veldefen.atas.framework.markets.studies.itl.ItlAlgo;
import com.veldefen.atas.framework.markets.studies.kama.KamaAlgo;
import com.veldefen.atas.framework.markets.studies.karb.KarbAlgo;
import com.veldefen.atas.framework.markets.studies.kc.KcAlgo;
import com.veldefen.atas.framework.markets.studies.ko.KoAlgo;
import com.veldefen.atas.framework.markets.studies.kri.KriAlgo;
import com.veldefen.atas.framework.markets.studies.kst.KstAlgo;
import com.veldefen.atas.framework.markets.studies.lgf.LgfAlgo;
import com.veldefen.atas.framework.markets.studies.lra.LraAlgo;
import com.veldefen.atas.framework.markets.studies.lri.LriAlgo;
import com.veldefen.atas.framework.markets.studies.lris.LrisAlgo;
import com.veldefen.atas.framework.markets.studies.lrit.LritAlgo;
import com.veldefen.atas.framework.markets.studies.lrsi.LrsiAlgo;
import com.veldefen.atas.framework.markets.studies.lwma.LwmaAlgo;
import com.veldefen.atas.framework.markets.studies.macd.MacdAlgo;
import com.veldefen.atas.framework.markets.studies.maeb.MaebAlgo;
import com.veldefen.atas.framework.markets.studies.mamafama.MamaFamaAlgo;
import com.veldefen.atas.framework.markets.studies.mfi.MfiAlgo;
import com.veldefen.atas.framework.markets.studies.mi.MiAlgo;
import com.veldefen.atas.framework.markets.studies.midpoint.MidPointAlgo;
import com.veldefen.atas.framework.markets.studies.midprice.MidPriceAlgo;
import com.veldefen.atas.framework.markets.studies.mma.MmaAlgo;
import com.veldefen.atas.framework.markets.studies.mmma.MmmaAlgo;
import com.veldefen.atas.framework.markets.studies.momentum.MomentumAlgo;
import com.veldefen.atas.framework.markets.studies.most.MostAlgo;
import com.veldefen.atas.framework.markets.studies.mpr.MprAlgo;
import com.veldefen.atas.framework.markets.studies.natr.NatrAlgo;
import com.veldefen.atas.framework.markets.studies.nef.NefAlgo;
import com.veldefen.atas.framework.markets.studies.nvi.NviAlgo;
import com.veldefen.atas.framework.markets.studies.obv.ObvAlgo;
import com.veldefen.atas.framework.markets.studies.ohlca4.Ohlca4Algo;
import com.veldefen.atas.framework.markets.studies.oi.OiAlgo;
import com.veldefen.atas.framework.markets.studies.osc.OscAlgo;
import com.veldefen.atas.framework.markets.studies.osma.OsmaAlgo;
import com.veldefen.atas.framework.markets.studies.otf.OtfAlgo;
import com.veldefen.atas.framework.markets.studies.parabolicsar.ParabolicSARAlgo;
import com.veldefen.atas.framework.markets.studies.pbands.PBandsAlgo;
import com.veldefen.atas.framework.markets.studies.percentchange.PercentChangeAlgo;
import com.veldefen.atas.framework.markets.studies.pgo.PgoAlgo;
import com.veldefen.atas.framework.markets.studies.pivotpoint.PivotPointAlgo;
import com.veldefen.atas.framework.markets.studies.pkf.PkfAlgo;
import com.veldefen.atas.framework.markets.studies.pks.PksAlgo;
import com.veldefen.atas.framework.markets.studies.po.PoAlgo;
import com.veldefen.atas.framework.markets.studies.ppma.PpmaAlgo;
import com.veldefen.atas.framework.markets.studies.ppo.PpoAlgo;
import com.veldefen.atas.framework.markets.studies.prbb.PrbbAlgo;
import com.veldefen.atas.framework.markets.studies.pricechannel.PriceChannelAlgo;
import com.veldefen.atas.framework.markets.studies.pvi.PviAlgo;
import com.veldefen.atas.framework.markets.studies.pvt.PvtAlgo;
import com.veldefen.atas.framework.markets.studies.qstick.QstickAlgo;
import com.veldefen.atas.framework.markets.studies.raschke.RaschkeAlgo;
import com.veldefen.atas.framework.markets.studies.ravi.RaviAlgo;
import com.veldefen.atas.framework.markets.studies.rei.ReiAlgo;
import com.veldefen.atas.framework.markets.studies.renko.RenkoAlgo;
import com.veldefen.atas.framework.markets.studies.ribbon.RibbonAlgo;
import com.veldefen.atas.framework.markets.studies.rmi.RmiAlgo;
import com.veldefen.atas.framework.markets.studies.roc.RocAlgo;
import com.veldefen.atas.framework.markets.studies.rocp.RocpAlgo;
import com.veldefen.atas.framework.markets.studies.rocr.RocrAlgo;
import com.veldefen.atas.framework.markets.studies.rocr100.Rocr100Algo;
import com.veldefen.atas.framework.markets.studies.rrc.RrcAlgo;
import com.veldefen.atas.framework.markets.studies.rsi.RsiAlgo;
import com.veldefen.atas.framework.markets.studies.rvi.RviAlgo;
import com.veldefen.atas.framework.markets.studies.rwi.RwiAlgo;
import com.veldefen.atas.framework.markets.studies.scc.SccAlgo;
import com.veldefen.atas.framework.markets.studies.scci.ScciAlgo;
import com.veldefen.atas.framework.markets.studies.scog.ScogAlgo;
import com.veldefen.atas.framework.markets.studies.sd.SdAlgo;
import com.veldefen.atas.framework.markets.studies.si.SiAlgo;
import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;
import com.veldefen.atas.framework.markets.studies.smi.SmiAlgo;
import com.veldefen.atas.framework.markets.studies.smv.SmvAlgo;
import com.veldefen.atas.framework.markets.studies.spread.SpreadAlgo;
import com.veldefen.atas.framework.markets.studies.srvi.SrviAlgo;
import com.veldefen.atas.framework.markets.studies.ssc.SscAlgo;
import com.veldefen.atas.framework.markets.studies.starc.StarcAlgo;
import com.veldefen.atas.framework.markets.studies.stc.StcAlgo;
import com.veldefen.atas.framework.markets.studies.stochfull.StochFullAlgo;
import com.veldefen.atas.framework.markets.studies.stochrsi.StochRsiAlgo;
import com.veldefen.atas.framework.markets.studies.supertrend.SuperTrendAlgo;
import com.veldefen.atas.framework.markets.studies.t3ma.T3maAlgo;
import com.veldefen.atas.framework.markets.studies.tdi.TdiAlgo;
import com.veldefen.atas.framework.markets.studies.tema.TemaAlgo;
import com.veldefen.atas.framework.markets.studies.tgma.TgmaAlgo;
import com.veldefen.atas.framework.markets.studies.tma.TmaAlgo;
import com.veldefen.atas.framework.markets.studies.tmab.TmabAlgo;
import com.veldefen.atas.framework.markets.studies.tmf.TmfAlgo;
import com.veldefen.atas.framework.markets.studies.tr.TrAlgo;
import com.veldefen.atas.framework.markets.studies.trix.TrixAlgo;
import com.veldefen.atas.framework.markets.studies.tsf.TsfAlgo;
import com.veldefen.atas.framework.markets.studies.tsi.TsiAlgo;
import com.veldefen.atas.framework.markets.studies.ui.UiAlgo;
import com.veldefen.atas.framework.markets.studies.uo.UoAlgo;
import com.veldefen.atas.framework.markets.studies.vf.VfAlgo;
import com.veldefen.atas.framework.markets.studies.vhf.VhfAlgo;
import com.veldefen.atas.framework.markets.studies.vi.ViAlgo;
import com.veldefen.atas.framework.markets.studies.vidya.VidyaAlgo;
import com.veldefen.atas.framework.markets.studies.vma.VmaAlgo;
import com.veldefen.atas.framework.markets.studies.vo.VoAlgo;
import com.veldefen.atas.framework.markets.studies.vol.VolAlgo;
import com.veldefen.atas.framework.markets.studies.vortex.VortexAlgo;
import com.veldefen.atas.framework.markets.studies.vr.VrAlgo;
import com.veldefen.atas.framework.markets.studies.wad.WadAlgo;
import com.veldefen.atas.framework.markets.studies.wcp.WcpAlgo;
import com.veldefen.atas.framework.markets.studies.williamsr.WilliamsRAlgo;
import com.veldefen.atas.framework.markets.studies.wma.WmaAlgo;
import com.veldefen.atas.framework.markets.studies.wrpc.WrpcAlgo;
import com.veldefen.atas.framework.markets.studies.wsma.WsmaAlgo;
import com.veldefen.atas.framework.markets.studies.zigzag.ZigZagAlgo;
import com.veldefen.atas.framework.markets.studies.zlema.ZlemaAlgo;
import com.veldefen.atas.framework.markets.studies.zlma.ZlmaAlgo;
import com.veldefen.atas.framework.markets.studies.zs.ZsAlgo;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;


/**
 * Abstract base that holds a code and dependency strings. Its compute helpers read only their
 * arguments and the static SMA constant, never the instance fields, so any instance returns the
 * same result for the same arguments.
 */
public abstract class StudyAlgorithm {
  /**
   * Base name passed to ResourceBundle.getBundle in getLabel. The bundle is looked up on the
   * classpath for the requested locale, with the standard ResourceBundle fallback to more general
   * locales.
   */
  private static final String STUDIES_LOCALE = "com.veldefen.atas.framework.markets.i18n.StudiesI18N";
  /**
   * The string given to each constructor in this list is the field's own name. getLabel later
   * turns it into a key such as DUMMY.algo.label, so changing a string changes which label is
   * found.
   */
  public static final DummyAlgo DUMMY = new DummyAlgo("DUMMY");
  /**
   * computeSTDEV and computeSTDDEV call SMA.compute on their window and subtract its result from
   * each element, so this instance feeds into both helpers.
   */
  public static final SmaAlgo SMA = new SmaAlgo("SMA");
  public static final EmaAlgo EMA = new EmaAlgo("EMA");
  public static final TmaAlgo TMA = new TmaAlgo("TMA");
  public static final WmaAlgo WMA = new WmaAlgo("WMA");
  public static final WsmaAlgo WSMA = new WsmaAlgo("WSMA");
  public static final AcAlgo AC = new AcAlgo("AC");
  public static final AccAlgo ACC = new AccAlgo("ACC");
  public static final AdbAlgo ADB = new AdbAlgo("ADB");
  public static final AdAlgo AD = new AdAlgo("AD");
  public static final AdlAlgo ADL = new AdlAlgo("ADL");
  public static final AdrAlgo ADR = new AdrAlgo("ADR");
  public static final AdxAlgo ADX = new AdxAlgo("ADX");
  public static final AdxrAlgo ADXR = new AdxrAlgo("ADXR");
  public static final AlfAlgo ALF = new AlfAlgo("ALF");
  public static final AlmaAlgo ALMA = new AlmaAlgo("ALMA");
  public static final AmaAlgo AMA = new AmaAlgo("AMA");
  public static final AoAlgo AO = new AoAlgo("AO");
  public static final ApoAlgo APO = new ApoAlgo("APO");
  public static final AroonAlgo AROON = new AroonAlgo("AROON");
  public static final AroonOscillatorAlgo AROONOSC = new AroonOscillatorAlgo("AROONOSC");
  public static final AsiAlgo ASI = new AsiAlgo("ASI");
  public static final AsioAlgo ASIO = new AsioAlgo("ASIO");
  public static final AtrAlgo ATR = new AtrAlgo("ATR");
  public static final EomAlgo EOM = new EomAlgo("EOM");
  public static final BbAlgo BB = new BbAlgo("BB");
  public static final BbwAlgo BBW = new BbwAlgo("BBW");
  public static final BbpbAlgo BBPB = new BbpbAlgo("BBPB");
  public static final BopAlgo BOP = new BopAlgo("BOP");
  public static final CbciAlgo CBCI = new CbciAlgo("CBCI");
  public static final CbdoAlgo CBDO = new CbdoAlgo("CBDO");
  public static final CbravgAlgo CBRAVG = new CbravgAlgo("CBRAVG");
  public static final CcAlgo CC = new CcAlgo("CC");
  public static final CciAlgo CCI = new CciAlgo("CCI");
  public static final CfoAlgo CFO = new CfoAlgo("CFO");
  public static final CoAlgo CO = new CoAlgo("CO");
  public static final ChvAlgo CHV = new ChvAlgo("CHV");
  public static final CmfAlgo CMF = new CmfAlgo("CMF");
  public static final CmoAlgo CMO = new CmoAlgo("CMO");
  public static final CviAlgo CVI = new CviAlgo("CVI");
  public static final CogAlgo COG = new CogAlgo("COG");
  /**
   * From here on, several fields are named by their code rather than their class. CoppockCurveAlgo
   * is COP, and further down ElderRayAlgo is ER, HeikinAshiAlgo is HA, LrisAlgo is SLOPE,
   * RaschkeAlgo is LBR, SpreadAlgo is SPRD, SmvAlgo is SV, StochFullAlgo is FULL and StochRsiAlgo
   * is SRSI.
   */
  public static final CoppockCurveAlgo COP = new CoppockCurveAlgo("COP");
  public static final CpAlgo CP = new CpAlgo("CP");
  public static final QstickAlgo QSTICK = new QstickAlgo("QSTICK");
  public static final Cr2Algo CR2 = new Cr2Algo("CR2");
  public static final DemaAlgo DEMA = new DemaAlgo("DEMA");
  public static final DemarkerAlgo DEMARKER = new DemarkerAlgo("DEMARKER");
  public static final DmaAlgo DMA = new DmaAlgo("DMA");
  public static final DmiAlgo DMI = new DmiAlgo("DMI");
  public static final DonChAlgo DONCH = new DonChAlgo("DONCH");
  public static final DpoAlgo DPO = new DpoAlgo("DPO");
  public static final EfccAlgo EFCC = new EfccAlgo("EFCC");
  public static final EfcogAlgo EFCOG = new EfcogAlgo("EFCOG");
  public static final EfiAlgo EFI = new EfiAlgo("EFI");
  public static final EfRsiAlgo EFRSI = new EfRsiAlgo("EFRSI");
  public static final EftAlgo EFT = new EftAlgo("EFT");
  public static final ElderRayAlgo ER = new ElderRayAlgo("ER");
  public static final EwoAlgo EWO = new EwoAlgo("EWO");
  public static final EtbAlgo ETB = new EtbAlgo("ETB");
  public static final FibonacciBandsAlgo FIBB = new FibonacciBandsAlgo("FIBB");
  public static final FramaAlgo FRAMA = new FramaAlgo("FRAMA");
  public static final GdemaAlgo GDEMA = new GdemaAlgo("GDEMA");
  public static final GannHiLoAlgo GANNHILO = new GannHiLoAlgo("GANNHILO");
  public static final GmaAlgo GMA = new GmaAlgo("GMA");
  public static final GapoAlgo GAPO = new GapoAlgo("GAPO");
  public static final HeikinAshiAlgo HA = new HeikinAshiAlgo("HA");
  public static final HemaAlgo HEMA = new HemaAlgo("HEMA");
  public static final HhllAlgo HHLL = new HhllAlgo("HHLL");
  public static final MprAlgo MPR = new MprAlgo("MPR");
  public static final Hlc3Algo HLC3 = new Hlc3Algo("HLC3");
  public static final HmlAlgo HML = new HmlAlgo("HML");
  public static final HmaAlgo HMA = new HmaAlgo("HMA");
  public static final HvAlgo HV = new HvAlgo("HV");
  public static final IanAlgo IAN = new IanAlgo("IAN");
  public static final IchimokuAlgo ICHIMOKU = new IchimokuAlgo("ICHIMOKU");
  public static final IftccAlgo IFTCC = new IftccAlgo("IFTCC");
  public static final IftcciAlgo IFTCCI = new IftcciAlgo("IFTCCI");
  public static final IftrsiAlgo IFTRSI = new IftrsiAlgo("IFTRSI");
  public static final ItlAlgo ITL = new ItlAlgo("ITL");  
  public static final KamaAlgo KAMA = new KamaAlgo("KAMA");
  public static final KarbAlgo KARB = new KarbAlgo("KARB");
  public static final KcAlgo KC = new KcAlgo("KC");
  public static final KoAlgo KO = new KoAlgo("KO");
  public static final KriAlgo KRI = new KriAlgo("KRI");
  public static final KstAlgo KST = new KstAlgo("KST");
  public static final LgfAlgo LGF = new LgfAlgo("LGF");
  public static final LraAlgo LRA = new LraAlgo("LRA");
  public static final RrcAlgo RRC = new RrcAlgo("RRC");
  public static final LriAlgo LRI = new LriAlgo("LRI");
  public static final LritAlgo LRIT = new LritAlgo("LRIT");
  public static final LrisAlgo SLOPE = new LrisAlgo("SLOPE"); // slope
  public static final LrsiAlgo LRSI = new LrsiAlgo("LRSI");
  public static final LwmaAlgo LWMA = new LwmaAlgo("LWMA");
  public static final MacdAlgo MACD = new MacdAlgo("MACD");
  public static final MaebAlgo MAEB = new MaebAlgo("MAEB");
  public static final MamaFamaAlgo MAMA_FAMA = new MamaFamaAlgo("MAMA_FAMA");
  public static final MfiAlgo MFI = new MfiAlgo("MFI");
  public static final MiAlgo MI = new MiAlgo("MI");
  public static final MidPointAlgo MIDPOINT = new MidPointAlgo("MIDPOINT");
  public static final MidPriceAlgo MIDPRICE = new MidPriceAlgo("MIDPRICE");       
  public static final MmaAlgo MMA = new MmaAlgo("MMA");
  public static final MmmaAlgo MMMA = new MmmaAlgo("MMMA");
  public static final MomentumAlgo MOM = new MomentumAlgo("MOM");
  public static final NatrAlgo NATR = new NatrAlgo("NATR");
  public static final NefAlgo NEF = new NefAlgo("NEF");
  public static final NviAlgo NVI = new NviAlgo("NVI");
  public static final ObvAlgo OBV = new ObvAlgo("OBV");
  public static final Ohlca4Algo OHLCA4 = new Ohlca4Algo("OHLCA4");
  public static final OscAlgo OSC = new OscAlgo("OSC");
  public static final OsmaAlgo OSMA = new OsmaAlgo("OSMA");
  public static final OtfAlgo OTF = new OtfAlgo("OTF");
  public static final PriceChannelAlgo PRICECHANNEL = new PriceChannelAlgo("PRICECHANNEL");  
  public static final PercentChangeAlgo PCT_CHANGE = new PercentChangeAlgo("PCT_CHANGE");
  public static final PgoAlgo PGO = new PgoAlgo("PGO");
  public static final PivotPointAlgo PIVOTPOINT = new PivotPointAlgo("PIVOTPOINT");  
  public static final PkfAlgo PKF = new PkfAlgo("PKF");//pkf
  public static final PksAlgo PKS = new PksAlgo("PKS");  
  public static final PviAlgo PVI = new PviAlgo("PVI");
  public static final PvtAlgo PVT = new PvtAlgo("PVT");
  public static final PpmaAlgo PPMA = new PpmaAlgo("PPMA");  
  public static final PpoAlgo PPO = new PpoAlgo("PPO");
  public static final PoAlgo PO = new PoAlgo("PO");
  public static final PBandsAlgo PBANDS = new PBandsAlgo("PBANDS");
  public static final PrbbAlgo PRBB = new PrbbAlgo("PRBB");
  public static final RaschkeAlgo LBR = new RaschkeAlgo("LBR");
  public static final RaviAlgo RAVI = new RaviAlgo("RAVI");
  public static final ReiAlgo REI = new ReiAlgo("REI");
  public static final RenkoAlgo RENKO = new RenkoAlgo("RENKO");
  public static final RibbonAlgo RIBBON = new RibbonAlgo("RIBBON");
  public static final RmiAlgo RMI = new RmiAlgo("RMI");
  public static final RocAlgo ROC = new RocAlgo("ROC");
  public static final RocpAlgo ROCP = new RocpAlgo("ROCP");
  public static final RocrAlgo ROCR = new RocrAlgo("ROCR");
  public static final Rocr100Algo ROCR100 = new Rocr100Algo("ROCR100");  
  public static final RsiAlgo RSI = new RsiAlgo("RSI");
  public static final RviAlgo RVI = new RviAlgo("RVI");
  public static final RwiAlgo RWI = new RwiAlgo("RWI");
  public static final SccAlgo SCC = new SccAlgo("SCC");
  public static final ScciAlgo SCCI = new ScciAlgo("SCCI");
  public static final ScogAlgo SCOG = new ScogAlgo("SCOG");  
  public static final SiAlgo SI = new SiAlgo("SI");
  public static final SdAlgo SD = new SdAlgo("SD");
  public static final SmiAlgo SMI = new SmiAlgo("SMI");
  public static final SpreadAlgo SPRD = new SpreadAlgo("SPRD");
  public static final SmvAlgo SV = new SmvAlgo("SV");
  public static final SrviAlgo SRVI = new SrviAlgo("SRVI");
  public static final SscAlgo SSC = new SscAlgo("SSC");
  public static final SuperTrendAlgo SUPERTREND = new SuperTrendAlgo("SUPERTREND");
  public static final StarcAlgo STARC = new StarcAlgo("STARC");
  public static final StcAlgo STC = new StcAlgo("STC");  
  public static final StochFullAlgo FULL = new StochFullAlgo("FULL");
  public static final StochRsiAlgo SRSI = new StochRsiAlgo("SRSI");
  public static final T3maAlgo T3MA = new T3maAlgo("T3MA");
  public static final TdiAlgo TDI = new TdiAlgo("TDI");
  public static final TemaAlgo TEMA = new TemaAlgo("TEMA");
  public static final TgmaAlgo TGMA = new TgmaAlgo("TGMA");
  public static final TmabAlgo TMAB = new TmabAlgo("TMAB");
  public static final TmfAlgo TMF = new TmfAlgo("TMF");
  public static final TrAlgo TR = new TrAlgo("TR");
  public static final TrixAlgo TRIX = new TrixAlgo("TRIX");
  public static final TsfAlgo TSF = new TsfAlgo("TSF");
  public static final TsiAlgo TSI = new TsiAlgo("TSI");
  public static final UiAlgo UI = new UiAlgo("UI");
  public static final UoAlgo UO = new UoAlgo("UO");
  public static final VfAlgo VF = new VfAlgo("VF");
  public static final VhfAlgo VHF = new VhfAlgo("VHF");
  public static final ViAlgo VI = new ViAlgo("VI");
  public static final VidyaAlgo VIDYA = new VidyaAlgo("VIDYA");
  public static final VortexAlgo VORTEX = new VortexAlgo("VORTEX");
  public static final VoAlgo VO = new VoAlgo("VO");
  public static final VrAlgo VR = new VrAlgo("VR");
  public static final WadAlgo WAD = new WadAlgo("WAD");//wad
  public static final WcpAlgo WCP = new WcpAlgo("WCP");//WCP
  public static final WilliamsRAlgo WILLIAMSR = new WilliamsRAlgo("WILLIAMSR");
  public static final WrpcAlgo WRPC = new WrpcAlgo("WRPC");
  public static final ZlemaAlgo ZLEMA = new ZlemaAlgo("ZLEMA");
  public static final ZlmaAlgo ZLMA = new ZlmaAlgo("ZLMA");
  public static final ZsAlgo ZS = new ZsAlgo("ZS");
  public static final VolAlgo VOL = new VolAlgo("VOL");
  public static final OiAlgo OI = new OiAlgo("OI");
  /**
   * The pattern instances from here to UPSIDETASUKIGAP come from the candlestickpattern.algos
   * package. CANDLESTICK, just after them, is the CandleStickPatternAlgo from the parent
   * candlestickpattern package.
   */
  public static final BearishBeltHoldAlgo BEARISHBELTHOLD = new BearishBeltHoldAlgo("BEARISHBELTHOLD");    
  public static final BearishEngulfingAlgo BEARISHENGULFING = new BearishEngulfingAlgo("BEARISHENGULFING");
  public static final BearishHaramiCrossAlgo BEARISHHARAMICROSS = new BearishHaramiCrossAlgo("BEARISHHARAMICROSS");
  public static final BearishHaramiAlgo BEARISHHARAMI = new BearishHaramiAlgo("BEARISHHARAMI");
  public static final BullishBeltHoldAlgo BULLISHBELTHOLD = new BullishBeltHoldAlgo("BULLISHBELTHOLD");
  public static final BullishEngulfingAlgo BULLISHENGULFING = new BullishEngulfingAlgo("BULLISHENGULFING");
  public static final BullishHaramiAlgo BULLISHHARAMI = new BullishHaramiAlgo("BULLISHHARAMI");   
  public static final BullishHaramiCrossAlgo BULLISHHARAMICROSS = new BullishHaramiCrossAlgo("BULLISHHARAMICROSS");
  public static final DarkCloudCoverAlgo DARKCLOUDCOVER = new DarkCloudCoverAlgo("DARKCLOUDCOVER");  
  public static final DojiAlgo DOJI = new DojiAlgo("DOJI");
  public static final DownsideTasukiGapAlgo DOWNSIDETASUKIGAP = new DownsideTasukiGapAlgo("DOWNSIDETASUKIGAP");
  public static final EveningStarAlgo EVENINGSTAR = new EveningStarAlgo("EVENINGSTAR");
  public static final FallingThreeMethodsAlgo FALLINGTHREEMETHODS = new FallingThreeMethodsAlgo("FALLINGTHREEMETHODS");
  public static final HammerAlgo HAMMER = new HammerAlgo("HAMMER");
  public static final HangingManAlgo HANGINGMAN = new HangingManAlgo("HANGINGMAN");
  public static final InvertedHammerAlgo INVERTEDHAMMER = new InvertedHammerAlgo("INVERTEDHAMMER");
  public static final MorningStarAlgo MORNINGSTAR = new MorningStarAlgo("MORNINGSTAR");
  public static final PiercingLineAlgo PIERCINGLINE = new PiercingLineAlgo("PIERCINGLINE");
  public static final RisingThreeMethodsAlgo RISINGTHREEMETHODS = new RisingThreeMethodsAlgo("RISINGTHREEMETHODS");
  public static final ShootingStarAlgo SHOOTINGSTAR = new ShootingStarAlgo("SHOOTINGSTAR");
  public static final StickSandwichAlgo STICKSANDWICH = new StickSandwichAlgo("STICKSANDWICH");
  public static final ThreeBlackCrowsAlgo THREEBLACKCROWS = new ThreeBlackCrowsAlgo("THREEBLACKCROWS");
  public static final ThreeWhiteSoldiersAlgo THREEWHITESOLDIERS = new ThreeWhiteSoldiersAlgo("THREEWHITESOLDIERS");
  public static final UpsideGapTwoCrowsAlgo UPSIDEGAPTWOCROWS = new UpsideGapTwoCrowsAlgo("UPSIDEGAPTWOCROWS");
  public static final UpsideTasukiGapAlgo UPSIDETASUKIGAP = new UpsideTasukiGapAlgo("UPSIDETASUKIGAP");
  public static final CandleStickPatternAlgo CANDLESTICK = new CandleStickPatternAlgo("CANDLESTICK");
  public static final ZigZagAlgo ZIGZAG = new ZigZagAlgo("ZIGZAG");
  public static final ParabolicSARAlgo SAR = new ParabolicSARAlgo("SAR");//parabolic sar
  public static final AligatorAlgo ALIGATOR = new AligatorAlgo("ALIGATOR");//aligator
  public static final VmaAlgo VMA = new VmaAlgo("VMA");//VMA
  public static final EvwmaAlgo EVWMA = new EvwmaAlgo("EVWMA");//EVWMA
  public static final MostAlgo MOST = new MostAlgo("MOST");//MOST
  public static final ChartMarkupAlgo CHARTMARKUP = new ChartMarkupAlgo("CHARTMARKUP");  
  
  /**
   * Returned by getCode and used as the prefix of the label key. It is final, so it is fixed when
   * the object is built.
   */
  private final String code;
  /**
   * Returned as is by getStudyDependency. It is protected and not final, so a subclass or code in
   * the same package can swap the array after construction.
   */
  protected String[] dependencies;

  /**
   * Starts with a zero-length array, so an instance built this way reports no dependencies instead
   * of null unless the field is reassigned later.
   */
  public StudyAlgorithm(String code) {
    this.code = code;
    dependencies = new String[0];
  }

  /**
   * Keeps the caller's array reference rather than a copy. Later changes to that array show
   * through getStudyDependency, and passing null makes that method return null.
   */
  public StudyAlgorithm(String code, String[] dependencies) {
    this.code = code;
    this.dependencies = dependencies;
  }

  /**
   * Static, unlike the other helpers, so it can be called without an instance. It sums the squared
   * differences between each window value and the SMA.compute result for the same window.
   */
  public static final double computeSTDEV(DoubleSeries data, int period, int index) {
    // The window covers offsets index through index+period-1, so the series needs at least
    // period+index values. For example, period 20 at index 5 needs 25 values, and a shorter series
    // gives NaN.
    if (data.length() < period + index) {
      return Double.NaN;
    }
    // Called once, before the loop, with the same series, period and start offset as the loop
    // below. Its result is subtracted from every element of the window.
    double mean = SMA.compute(data, period, index);
    double var = 0;
    // Each pass adds one squared difference. For window values 1, 2 and 3 with a subtracted value
    // of 2, the total is 1 + 0 + 1 = 2.
    for (int i = 0; i < period; i++) {
      double tmp = data.valueAt(index + i) - mean;
      var += tmp * tmp;
    }
    // Returns the plain accumulated total, with no division by period and no square root applied.
    // The result therefore grows with the window length.
    return var;
  }

  /**
   * Finds the largest of the period values that start at offset objectCurrentRange. For 4, 9, 2
   * with period 3 it returns 9.
   */
  public final double computeMax(DoubleSeries data, int period, int objectCurrentRange) {
    // Same length rule as the other window helpers: the series must hold at least
    // period+objectCurrentRange values, otherwise the result is NaN.
    if (data.length() < period + objectCurrentRange) {
      return Double.NaN;
    }
    // Seeds the running maximum with the first window element, which is why the loop starts at 1.
    // If that element is NaN it is never replaced, because tmp > NaN is always false. A NaN later
    // in the window is simply skipped.
    double max = data.valueAt(objectCurrentRange);

    for (int i = 1; i < period; ++i) {
      final double tmp = data.valueAt(i + objectCurrentRange);
      if (tmp > max) {
        max = tmp;
      }
    }

    return max;
  }

  /**
   * Returns the position of the largest value relative to index, from 0 to period-1, as a double.
   * Add index to it to get a position in the series.
   */
  public final double computeMaxIndex(DoubleSeries data, int period, int index) {
    // Requires period+index values. A shorter series gives NaN, which callers can tell apart from
    // any valid offset.
    if (data.length() < period + index) {
      return Double.NaN;
    }
    // Any finite value beats this seed, so the first finite element sets the maximum. If every
    // element is NaN or negative infinity, nothing passes the test and the result stays 0.
    double max = -Double.MAX_VALUE;
    int maxIndex = 0;
    for (int i = 0; i < period; i++) {
      final double dVal = data.valueAt(i + index);
      // The strict comparison keeps the earliest offset when values tie. For 3, 7, 7, 2 the result
      // is 1, not 2.
      if (dVal > max) {
        max = dVal;
        maxIndex = i;
      }
    }
    return maxIndex;
  }

  /**
   * Averages the midpoint (high+low)/2 over n bars starting at currentRange. For highs 10 and 12
   * with lows 8 and 10, the midpoints are 9 and 11, so the result is 10.
   */
  public final double computeMedianSMA(DoubleSeries high, DoubleSeries low, int n, int currentRange) {
    // Both series must cover the window, so the check uses the shorter one. A high series of
    // length 30 with a low series of length 20 allows at most n+currentRange = 20.
    if (Math.min(high.length(), low.length()) < n + currentRange) {
      return Double.NaN;
    }

    double sum = 0;
    for (int i = 0; i < n; i++) {
      sum += (high.valueAt(i + currentRange) + low.valueAt(i + currentRange)) / 2;
    }

    // With n equal to zero the loop never runs and 0.0 / 0 evaluates to NaN, so a zero-length
    // window gives NaN rather than throwing.
    return sum / n;
  }

  /**
   * Has two modes, chosen by whether smoothedMoving is NaN. With NaN it returns the plain midpoint
   * average over n bars, the same as computeMedianSMA. Otherwise it sums n+1 midpoints, subtracts
   * smoothedMoving, and still divides by n.
   */
  public final double computeMedianSmoothedMovingAverage(DoubleSeries high,
                                                         DoubleSeries low, int n, double smoothedMoving, int currentRange) {
    // The non-NaN mode reads one extra bar, so it needs n+currentRange+1 values in both series.
    // The NaN mode needs only n+currentRange.
    if (Math.min(high.length(), low.length()) < n + currentRange + (Double.isNaN(smoothedMoving) ? 0 : 1)) {
      return Double.NaN;
    }

    double sum = 0;
    if (!Double.isNaN(smoothedMoving)) {
      // Worked case: n 2, midpoints 10, 12 and 14, and smoothedMoving 11. The sum is 36;
      // subtracting 11 gives 25, and dividing by 2 gives 12.5.
      for (int i = 0; i < n + 1; i++) {
        sum += (high.valueAt(i + currentRange) + low.valueAt(i + currentRange))
                / 2;
      }

      sum = sum - smoothedMoving;
    } else {
      // Used for the first value, when no earlier smoothed value is passed in as NaN. This gives
      // the plain mean of n midpoints.
      for (int i = 0; i < n; i++) {
        sum += (high.valueAt(i + currentRange) + low.valueAt(i + currentRange))
                / 2;
      }
    }

    // The divisor is n in both branches, even though the first branch summed n+1 midpoints before
    // subtracting.
    return sum / n;
  }

  /**
   * Finds the smallest of the period values starting at index. The local named max holds the
   * running minimum; for 4, 9, 2 it returns 2.
   */
  public final double computeMin(DoubleSeries data, int period, int index) {
    if (data.length() < period + index) {
      return Double.NaN;
    }
    // Seeds with the first window element, so the loop starts at 1. A NaN seed stays, because tmp
    // < NaN is always false; a NaN found later is skipped.
    double max = data.valueAt(index);
    for (int i = 1; i < period; i++) {
      final double tmp = data.valueAt(index + i);
      if (tmp < max) {
        max = tmp;
      }
    }
    return max;
  }

  /**
   * Returns the offset, from 0 to period-1 and relative to index, of the smallest value, as a
   * double. It returns NaN when the series holds fewer than period+index values.
   */
  public final double computeMinIndex(DoubleSeries data, int period, int index) {
    if (data.length() < period + index) {
      return Double.NaN;
    }
    // Any finite value is below this seed. If every element is NaN or positive infinity, minIndex
    // stays 0.
    double min = Double.MAX_VALUE;
    int minIndex = 0;

    for (int i = 0; i < period; i++) {
      final double dVal = data.valueAt(i + index);
      // The strict comparison keeps the earliest offset on ties. For 5, 1, 1 the result is 1.
      if (dVal < min) {
        min = dVal;
        minIndex = i;
      }
    }
    return minIndex;
  }

  /**
   * Square root of the average squared difference from the SMA.compute result over period values
   * starting at index. There is no length guard here, so callers must ensure data.length() >=
   * period + index before calling.
   */
  public final double computeSTDDEV(DoubleSeries data, int period, int index) {
    double stddev_sum = 0;
    // SMA.compute is called twice on every pass, 2 × period calls in all, each with the same
    // arguments. For values 2 and 4 with a subtracted value of 3, the sum is 1 + 1 = 2.
    for (int i = 0; i < period; i++) {
      stddev_sum += (data.valueAt(i + index) - SMA.compute(data, period,
              index))
              * (data.valueAt(i + index) - SMA.compute(data, period, index));
    }
    // Divides by period, not period-1, and then takes the square root. Continuing the example, 2 /
    // 2 = 1 and the square root of 1 is 1. A period of zero gives 0.0 / 0, which is NaN.
    double val = stddev_sum / period;
    val = Math.sqrt(val);
    return val;
  }

  /**
   * Weights four consecutive values at offsets period through period+3 by 1, 2, 2 and 1, then
   * divides by 6. Here period is a start offset, not a window length.
   */
  public final double computeSmooth(DoubleSeries data, int period) {
    int i = period + 3;

    // Offset period+3 must be a valid position, so the series needs at least period+4 values. For
    // example, period 2 needs 6 values, and anything shorter gives NaN.
    if (i >= data.length()) {
      return Double.NaN;
    }

    // For values 1, 2, 3 and 4 at those offsets: 1 + 4 + 6 + 4 = 15, and 15 / 6 = 2.5.
    double p = data.valueAt(period) + 2 * data.valueAt(period + 1) + 2
            * data.valueAt(period + 2) + data.valueAt(i);

    return p / 6.0;
  }

  public final String getCode() {
    return code;
  }

  /**
   * Looks up the display label for this study in the StudiesI18N bundle for the given locale, and
   * falls back to the bare code when no label can be found.
   */
  public final String getLabel(Locale locale) {
    try {
      // The key is the code followed by .algo.label, for example SMA.algo.label. getBundle is
      // called on every request, and the standard ResourceBundle cache keeps repeated lookups from
      // reloading the bundle.
      return ResourceBundle.getBundle(STUDIES_LOCALE, locale).getString(getCode() + ".algo.label");
    } catch (MissingResourceException e) {
      return getCode();
    }
  }

  /**
   * Returns the stored array itself rather than a copy. Writes into the returned array change this
   * instance's dependencies, and the result is null only when null was passed to the constructor
   * or assigned later.
   */
  public String[] getStudyDependency() {
    return dependencies;
  }
}
