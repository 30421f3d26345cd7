/*
 * Turns action contexts into protocol frames, sends them to a device, and turns the device's
 * replies into status commands applied to the network. Sends enter through send, sendAll,
 * sendWithMode or sendRaw, and non-null work reaches sendAllWithMode. From there each context goes
 * either as a compact header through sendRawWithMode, when isBatchable allows, or as a full
 * message through sendPacket; replies come back through dispatchAndNotify or dispatchResult.
 * Incoming frames reach handleCommand, which routes them by frame id to the status or query
 * handlers, or by length to the acknowledgement hook. sendAndWait and sendAllAndWait block on a
 * lock and condition until the ResultCallback results arrive or the wait times out. RGBCW status
 * is buffered in a CommandSender, and the cached retry count decides whether headers carry control
 * bits.
 */
package com.ws.up.frame.devices.sender;

import com.ws.up.base.packet.CommPacket;
import com.ws.up.base.protocol.ProtocolMessages;
import com.ws.up.base.protocol.BufProcessor;
import com.ws.up.base.protocol.ProtocolFields;
import com.ws.up.frame.actions.ActContext;
import com.ws.up.frame.devices.BaseDevice;
import com.ws.up.frame.devices.TypeThreeDevice;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkModels;
import com.ws.up.info.HardwareInfo;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.spongycastle.util.Arrays;

public abstract class AbstractActionSender extends TypeThreeDevice implements ActionSender {
	//============================================= Internal Constants =============================================
	private static final String TAG = "c";
	/**
	 * Rate gate for send() only: when tryPass refuses, send reports 7 and sends nothing, while
	 * sendWithMode, sendAll and sendRaw never consult it.
	 */
	Util.Gap limiter = new Util.Gap(120L);

	//============================================== Internal Fields ==============================================
	/**
	 * 重发次数计数器
	 */
	private Util.ExpiringCache<Integer> retryCounter;

	/**
	 * RGBCW状态缓存组件
	 */
	private Util.CommandSender<ActContext.RGBCWContext> rgbcwBuffer;

	//============================================ Constructors ============================================
	/**
	 * 构造函数
	 *
	 * @param devInfo 设备信息
	 * @param network 网络对象
	 */
	public AbstractActionSender(NetworkModels.DeviceInfo devInfo, GlobalNetwork network)
	{
		super(devInfo, network);
		AbstractActionSender self = this;

		// Holds the value read by coreComm; ignoreInteger is handed to the cache as its callback
		// and supplies the network's retry count for this device, or 1 when the short id is out of
		// range.
		retryCounter = new Util.ExpiringCache<>(1, 15000L, 5000L, self::ignoreInteger);
		// notifyState pushes RGBCW contexts here instead of publishing them directly,
		// handleRgbcwTick publishes them, and a switch action flushes whatever is pending.
		rgbcwBuffer = new Util.CommandSender<>(self::handleRgbcwTick);
	}

	/**
	 * 短地址是否在有效范围 (0 ~ 32767) 内
	 */
	private final boolean isShortIdValid() {
		int shortId = info.shortId;
		return shortId >= 0 && shortId <= 32767;
	}

	private boolean coreComm() {
		// buildHeader passes this as addControlBits, so a cached count of 6 or more gives false;
		// RGBCW and code 128 set the flag themselves regardless.
		return retryCounter.get() <= 5;
	}

	//============================================ SendTask Handlers ============================================
	private long handleRgbcwTick(long count, ActContext.RGBCWContext context) {
		// Tick handler for rgbcwBuffer: publishes the buffered context's curve as an RgbcwStat,
		// and the returned value goes back to the CommandSender.
		sendResponse(new NetworkModels.RunStatus.RgbcwStat(network.getNetworkId(), context.packet));
		return 1618L;
	}

	/**
	 * 将动作上下文转换为协议报文
	 *
	 * @return 返回协议报文
	 */
	public static ProtocolMessages.MessageBase toProtocolPacket(ActContext.BaseContext actCtx, NetworkModels.DeviceInfo devInfo) {
		ProtocolMessages.MessageBase pkt = new ProtocolMessages.MessageBase();
		// The context's brightness field carries the command type code; it is compared unsigned,
		// so (byte)0xE5 counts as 229 and takes the protocol-context branch.
		pkt.type = (byte) actCtx.brightness;
		ProtocolMessages payload = null;

		//0x80 及 0xe0 以上的命令由协议上下文自行编码
		if (BitUtils.toUnsigned(pkt.type) >= 0xe0 || BitUtils.toUnsigned(pkt.type) == 0x80) {
			payload = ((ActContext.ProtocolContext) actCtx).encode(devInfo);
		} else {
			switch (BitUtils.toUnsigned(pkt.type)) {
				case 2:
					// Type 2 is returned with no body.
					return pkt;

				case 0: //开关
					payload = ((ActContext.SwitchContext) actCtx).payload;
					break;

				case 7: //模式
					payload = ((ActContext.ModeContext) actCtx).payload;
					break;

				case 4: //百分比
					payload = ((ActContext.PercentValueContext) actCtx).toProto();
					break;

				case 6: //状态
					payload = ((ActContext.StateContext) actCtx).state;
					break;

				case 3: //RGBCW
					payload = ((ActContext.RGBCWContext) actCtx).packet;
					break;

				case 5: //固定值
					payload = ((ActContext.FixedValueContext) actCtx).toProto();
					break;

				default:
					// Unknown codes give null, which sendPacket reports as result 5.
					return null;
			}
		}

		pkt.body = payload;
		return pkt;
	}

	/**
	 * 将动作上下文转换为协议码头
	 *
	 * @return 返回协议码头
	 */
	public static ProtocolMessages.ProtocolPayload toPacketHeader(ActContext.BaseContext actCtx, NetworkModels.DeviceInfo devInfo, boolean addControlBits) {
		ProtocolMessages.ProtocolPayload         proto   = new ProtocolMessages.ProtocolPayload();
		ProtocolMessages                payload = null;

		// Uses the same codes as toProtocolPacket, but 128 is the only one handled from the
		// protocol range; codes from 0xE0 up fall to default and give null.
		switch ((int) BitUtils.toUnsigned(actCtx.brightness)) {
			case 15: //快速数据, 直接使用已编码的码头
				// The FastDataContext already holds a finished header, so typeCode is not set here
				// and addControlBits has no effect.
				return ((ActContext.FastDataContext) actCtx).payload;

			case 0: //开关
				proto.typeCode = ProtocolMessages.CtrlCodes.makeFlags(actCtx.brightness, addControlBits, true);
				payload = ((ActContext.SwitchContext) actCtx).payload.setSkipBase(true);
				break;

			case 7: //模式
				proto.typeCode = ProtocolMessages.CtrlCodes.makeFlags(actCtx.brightness, addControlBits, true);
				payload = ((ActContext.ModeContext) actCtx).payload.setSkipBase(true);
				break;

			case 4: //百分比
				proto.typeCode = ProtocolMessages.CtrlCodes.makeFlags(actCtx.brightness, addControlBits, true);
				payload = ((ActContext.PercentValueContext) actCtx).toProto();
				break;

			case 6: //状态
				proto.typeCode = ProtocolMessages.CtrlCodes.makeFlags(actCtx.brightness, addControlBits, true);
				payload = ((ActContext.StateContext) actCtx).state;
				break;

			case 3: { //RGBCW
				// RGBCW ignores addControlBits and carries only the first curve node with the
				// packet flag; the packet needs at least one node, and isBatchable admits only
				// single-node packets.
				var pkt = ((ActContext.RGBCWContext) actCtx).packet;
				proto.typeCode = ProtocolMessages.CtrlCodes.makeFlags(actCtx.brightness, false, true);
				payload = new ProtocolMessages.MessageBase.RgbcwCurve.CurveNodeTail(pkt.nodes.get(0), pkt.flag);
			}
			break;

			case 5: //固定值
				proto.typeCode = ProtocolMessages.CtrlCodes.makeFlags(actCtx.brightness, addControlBits, true);
				payload = ((ActContext.FixedValueContext) actCtx).toProto();
				break;

			case 128: //控制
				// Control code 128 always sets the control bits, whatever addControlBits says.
				proto.typeCode = ProtocolMessages.CtrlCodes.makeFlags(actCtx.brightness, true, true);
				payload = ((ActContext.ProtocolContext) actCtx).encode(devInfo);
				break;

			default:
				return null;
		}

		proto.bodyObj = payload;
		return proto;
	}

	//================================================== APIs ==================================================

	/**
	 * 重发计数回调
	 */
	private Integer ignoreInteger(Integer c) {
		// Short ids outside 0..32767 give 1 instead of asking the network for the device's retry
		// count.
		return isShortIdValid() ? network.getRetryCount(info.devId) : 1;
	}

	private void dispatchResult(ProtocolMessages.MessageBase pkg, ResultCallback callback, ActContext.BaseContext srcContext, ProtocolMessages.SegmentFrame s, ProtocolMessages.ConditionalFlag ft, BufProcessor bp, int ack) {

		// Full-message replies: when BaseDevice.ok accepts them, handleResponse parses the reply
		// before the callback gets 0. Otherwise group devices still publish the requested state,
		// and the callback gets the ack mapped by toResult; for example, ack 2 becomes 5.
		if (BaseDevice.ok(s, ft, ack)) {
			this.handleResponse(pkg, s, bp);
			if (callback != null) {
				callback.onResult(0);
			}
		} else {
			if (this.isGroup()) {
				notifyState(srcContext);
			}

			if (callback != null) {
				callback.onResult(ResultCallback.toResult(ack));
			}
		}
	}

	private void sendHeader(ProtocolMessages.ProtocolPayload proto) {
		// Header send with code 6 and no reply handler; expirePending's scheduled task uses it.
		this.sendProtocol(proto, 6, null);
	}

	private void dispatchAndNotify(ActContext.BaseContext act, ResultCallback callback, ProtocolMessages.SegmentFrame s, ProtocolMessages.ConditionalFlag ft, BufProcessor bp, int ackCode) {

		// Header replies: unlike dispatchResult, success publishes the requested state straight
		// from the context rather than parsing the reply.
		if (BaseDevice.ok(s, ft, ackCode)) {
			this.notifyState(act);
			if (callback != null) {
				callback.onResult(0);
			}
		} else {
			if (this.isGroup()) {
				notifyState(act);
			}

			if (callback != null) {
				callback.onResult(ResultCallback.toResult(ackCode));
			}
		}
	}

	private void sendResponse(NetworkModels.Command response) {
		if (response != null) {
			this.network.applyCommand(this, response);
			boolean isOnOff = response instanceof NetworkModels.RunStatus.OnOffStat;
		}
	}


	//============================================ ActionSender Implements ============================================

	/**
	 * 发送动作 (同步)
	 *
	 * @param actCtx 动作上下文
	 */
	@Override
	public int sendAndWait(ActContext.BaseContext actCtx) {
		// Returned unchanged when actCtx is null.
		var result = new BitUtils.Counter(2);

		if (actCtx != null) {

			Lock lock = new ReentrantLock();
			Condition cond = lock.newCondition();
			// The lock is held before sending, so a callback on another thread blocks until await
			// releases it and cannot signal before the wait begins; being reentrant, it also lets
			// a callback running synchronously on this thread record its result.
			lock.lock();
			// Stays 1 when no callback arrives within the 3000 ms wait; an interrupt replaces it
			// with 3.
			result.value = 1;
			// Goes through sendRaw, so the GROUP scheme is used and the send limiter is skipped.
			sendRaw(actCtx, new ResultCallback() {
				@Override
				public void onResult(int r) {
					lock.lock();
					result.value = r;
					cond.signal();
					lock.unlock();
				}
			});

			try {
				cond.await(3000L, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				result.value = 3;
			}

			lock.unlock();
		}

		return result.value;
	}

	/**
	 * 发送动作 (同步)
	 *
	 * @param actCtxList 动作上下文
	 */
	@Override
	public int sendAllAndWait(ActContext.BaseContext[] actCtxList) {
		var result = new BitUtils.Counter(2);
		if (actCtxList != null) {

			Lock lock = new ReentrantLock();
			Condition cond = lock.newCondition();
			// lc counts callbacks still outstanding and errc counts non-zero results; both change
			// only while the lock is held.
			var lc = new AtomicInteger(actCtxList.length);
			var errc = new AtomicInteger();

			lock.lock();

			result.value = 1;

			// An empty array never signals, so the call waits the full 6 seconds and then returns
			// 0.
			for (var actContext : actCtxList) {
				sendRaw(actContext, new ResultCallback() {
					@Override
					public void onResult(int r) {
						lock.lock();

						if (r != 0) {
							errc.incrementAndGet();
						}

						if (lc.decrementAndGet() == 0) {
							// Only the last outstanding callback wakes the waiting thread.
							cond.signal();
						}
						lock.unlock();
					}
				});
			}

			try {
				// After the 6 second wait, any failure gives 8, otherwise replies still pending
				// give 9; with all replies in and none failed the result is 0.
				cond.await(6000L, TimeUnit.MILLISECONDS);
				if (errc.get() > 0) {
					result.value = 8;
				} else if (lc.get() > 0) {
					result.value = 9;
				} else {
					result.value = 0;
				}
			} catch (InterruptedException e) {
				result.value = 3;
			}

			lock.unlock();
		}

		return result.value;
	}

	/**
	 * 处理响应数据
	 *
	 * @param pkg 数据包
	 * @param s   包头
	 * @param bp  数据处理器
	 */
	void handleResponse(ProtocolMessages.MessageBase pkg, ProtocolMessages.SegmentFrame s, BufProcessor bp)
	{
		NetworkModels.Command response = null;
		// Only StatefulContext bodies produce a status; other bodies publish nothing.
		if (pkg.body instanceof ActContext.StatefulContext) {
			if (((ActContext.StatefulContext)pkg.body).isEnabled()) {
				// The status depends only on the type code: 0 gives on/off from payload.on == 1, 7
				// an IoStat, 3 an RgbcwStat, 5 a ValueStat from the context, and 4 reads an
				// IntPayload from bp at its current position; other codes give nothing.
				switch (BitUtils.toUnsigned(pkg.type)) {
					case 0:
						response = new NetworkModels.RunStatus.OnOffStat(this.network.getNetworkId(), ((ActContext.SwitchContext) pkg.body).payload.on == 1);
						break;

					case 7:
						response = new NetworkModels.RunStatus.IoStat(this.network.getNetworkId(), ((ActContext.ModeContext) pkg.body).payload.mode);
						break;

					case 3: {
						ActContext.RGBCWContext context = (ActContext.RGBCWContext) pkg.body;
						response = new NetworkModels.RunStatus.RgbcwStat(this.network.getNetworkId(), context.packet);
					}
					break;

					case 4: {
						ProtocolMessages.MessageBase.IntPayload value = new ProtocolMessages.MessageBase.IntPayload();
						// Type 4 takes its value from the reply bytes rather than from the sent
						// context.
						bp.readWith(value);
						response = new NetworkModels.RunStatus.ValueStat(this.network.getNetworkId(), value.value);
					}
					break;

					case 5:
						response = new NetworkModels.RunStatus.ValueStat(this.network.getNetworkId(), ((ActContext.FixedValueContext) pkg.body).toProto().value);
						break;
				}
			} else {
				switch (BitUtils.toUnsigned(pkg.type)) {
					case 0:
						response = new NetworkModels.RunStatus.OnOffStat(this.network.getNetworkId(), ((ActContext.SwitchContext) pkg.body).payload.on == 1);
						break;

					case 7:
						response = new NetworkModels.RunStatus.IoStat(this.network.getNetworkId(), ((ActContext.ModeContext) pkg.body).payload.mode);
						break;

					case 3: {
						ActContext.RGBCWContext context = (ActContext.RGBCWContext) pkg.body;
						response = new NetworkModels.RunStatus.RgbcwStat(this.network.getNetworkId(), context.packet);
					}
					break;

					case 4: {
						ProtocolMessages.MessageBase.IntPayload value = new ProtocolMessages.MessageBase.IntPayload();
						bp.readWith(value);
						response = new NetworkModels.RunStatus.ValueStat(this.network.getNetworkId(), value.value);
					}
					break;

					case 5:
						response = new NetworkModels.RunStatus.ValueStat(this.network.getNetworkId(), ((ActContext.FixedValueContext) pkg.body).toProto().value);
						break;
				}
			}

			if (response != null) {
				this.sendResponse(response);
			}
		} else if (pkg.body instanceof ProtocolMessages.MessageBase.RawPayload) {
		}
	}

	public void sendTlv(ProtocolFields.ValueMap tlvMap) {
		final ArrayList<NetworkModels.NetMessage.NetTag> tags = new ArrayList<>();
		// Keeps only LongTlv entries whose RangeTable class is 2 or higher; a map with one such
		// entry under key k yields the single tag (k, value).
		for (int k : tlvMap.entries.keySet()) {
			ProtocolMessages.TlvBase v = tlvMap.entries.get(k);
			if (ProtocolFields.RangeTable.classify(v) >= 2) {
				if (v instanceof ProtocolMessages.LongTlv) {
					tags.add(new NetworkModels.NetMessage.NetTag(k, ((ProtocolMessages.LongTlv)v).value));
				}
			}
		}

		// With at least one tag, the whole map (not just the tagged entries) is stored as the
		// device's "tlv" option and a "tag" message is sent; with none, the stored option is
		// removed.
		if (!tags.isEmpty()) {
			NetworkModels.DeviceConfig deviceConfig = new NetworkModels.DeviceConfig("").fromTlvs(tlvMap);
			this.network.getOptions().put(this.getUniId(), "tlv", deviceConfig);
			NetworkModels.NetMessage message = new NetworkModels.NetMessage();
			message.setTags(tags);

			message.type = "tag";
			message.networkId = this.network.getNetworkId();
			message.occurUtc = System.currentTimeMillis();
			message.status = NetworkModels.NetMessage.NetStatus.Arrived;
			message.targetId = this.getUniId();
			this.network.sendMessage(message);
		} else {
			this.network.getOptions().remove(this.getUniId(), "tlv");
		}
	}

	/**
	 * 发送动作
	 *
	 * @param actCtx         动作上下文
	 * @param resultCallback 结果回调接口
	 */
	@Override
	public void send(ActContext.BaseContext actCtx, ResultCallback resultCallback)
	{
		// Refused calls report 7 and send nothing; accepted calls use the LOCAL scheme.
		if (!limiter.tryPass()) {
			if (resultCallback != null) {
				resultCallback.onResult(7);
			}
			return;
		}
		this.sendWithMode(actCtx, resultCallback, BaseDevice.SendOptions.LOCAL);
	}

	/**
	 * 发送动作
	 *
	 * @param actCtx         动作上下文
	 * @param resultCallback 结果回调接口
	 * @param scheme         发送方式
	 */
	@Override
	public void sendWithMode(ActContext.BaseContext actCtx, ResultCallback resultCallback, BaseDevice.SendOptions scheme) {
		if (actCtx != null) {
			// A single context is wrapped in a one-element array; null reports 2 at once.
			this.sendAllWithMode(new ActContext.BaseContext[]{actCtx}, resultCallback, scheme);
		} else {
			if (resultCallback != null) {
				resultCallback.onResult(2);
			}
		}
	}

	/**
	 * 发送动作
	 *
	 * @param actCtxList         动作上下文
	 * @param resultCallback 结果回调接口
	 */
	@Override
	public void sendAll(ActContext.BaseContext[] actCtxList, ResultCallback resultCallback) {
		// Uses the GROUP scheme and skips the limiter.
		this.sendAllWithMode(actCtxList, resultCallback, BaseDevice.SendOptions.GROUP);
	}

	/**
	 * 发送动作
	 *
	 * @param actCtxList         动作上下文
	 * @param resultCallback 结果回调接口
	 * @param scheme         发送方式
	 */
	@Override
	public void sendAllWithMode(ActContext.BaseContext[] actCtxList, ResultCallback resultCallback, BaseDevice.SendOptions scheme) {
		var self = this;
		var result = new BitUtils.Counter(2);

		if (actCtxList != null) {
			// Counts contexts whose results are still pending; the last one to report triggers
			// resultCallback.
			var lc = new AtomicInteger(actCtxList.length);
			var allExecutions = new ResultCallback() {
				// errc counts results equal to 0, so the final result is 0 only when every context
				// succeeded and 8 otherwise; three contexts with one null give 2 of 3, so 8.
				AtomicInteger errc = new AtomicInteger();

				@Override
				public void onResult(int result) {
					if (result == 0) {
						this.errc.incrementAndGet();
					}
					if (0 == lc.decrementAndGet()) {
						if (resultCallback != null) {
							resultCallback.onResult(this.errc.get() == actCtxList.length ? 0 : 8);
						}
					}
				}
			};

			// An empty array leaves lc at 0 and sends nothing, so resultCallback is never called.
			for (var actContext : actCtxList) {
				// Null contexts and contexts whose isOn() is false count as result 2 without being
				// sent.
				if (actContext == null || !actContext.isOn()) {
					allExecutions.onResult(2);
					continue;
				}

				var oneExecution = new ResultCallback() {
					@Override
					public void onResult(int result) {
						// Each success is reported to the network with its context before being
						// counted.
						if (result == 0) {
							//记录操作结果
							self.network.notifyContext(self, actContext);
						}

						allExecutions.onResult(result);
					}
				};

				//若能批量发送则批量发送, 否则逐个发送
				if (self.isBatchable(actContext)) {
					// Header path; replies go through dispatchAndNotify, while the full-message
					// path below uses dispatchResult.
					self.sendRawWithMode(actContext, oneExecution, scheme);
				} else {
					self.sendPacket(actContext, oneExecution, scheme);
				}
			}
		} else {
			if (resultCallback != null) {
				// A null array reports the counter's initial value.
				resultCallback.onResult(result.value);
			}
		}
	}

	/**
	 * 处理应答报文, 默认不处理
	 *
	 * @param msg 消息包
	 */
	public boolean onSent(BufProcessor msg)
	{
		// handleCommand calls this for acknowledgement frames of lengthA 18 and 19 and ignores the
		// return value; subclasses can override it.
		return false;
	}

	//================================================ APIs ================================================
	@Override
	public void sendRaw(ActContext.BaseContext actCtx, ResultCallback resultCallback)
	{
		// Same as sendWithMode with GROUP and no rate limit; both blocking calls send through
		// here.
		this.sendWithMode(actCtx, resultCallback, BaseDevice.SendOptions.GROUP);
	}


	/**
	 * 发送协议规范的数据码头
	 *
	 * @param actCtx         动作上下文
	 * @param resultCallback 回调接口
	 * @param scheme         发送方式
	 */
	public void sendRawWithMode(ActContext.BaseContext actCtx, ResultCallback resultCallback, BaseDevice.SendOptions scheme)
	{
		//1.无会话地址时, 不能发送数据包, 直接回调
		if (this.getSessionAddr() == null) {
			if (resultCallback != null) {
				resultCallback.onResult(6);
			}

			return;
		}

		//2.根据动作, 构造数据包
		final ProtocolMessages.ProtocolPayload proto = this.buildHeader(actCtx);
		// Header building fails for codes toPacketHeader does not encode, for example 2 or 0xE0,
		// and this is reported as 5.
		if (null == proto) {
			if (resultCallback != null) {
				resultCallback.onResult(5);
			}

			return;
		}

		if (!proto.isSecure() && scheme.retryOnFail) {
			//不安全的连接, 采用无ACK发送
			BaseDevice.SendOptions newScheme = scheme.copy();
			if (newScheme != null) {
				newScheme.retryOnFail = false;
				scheme = newScheme;
			}
		}

		//3.发送数据包
		if (!this.sendProtocolWithOptions(proto, 6, (s, ft, bp, ack) -> dispatchAndNotify(actCtx, resultCallback, s, ft, bp, ack), scheme)) {
			// Result 3 when sendProtocolWithOptions refuses the frame; otherwise the result
			// arrives later through dispatchAndNotify.
			if (resultCallback != null) {
				resultCallback.onResult(3);
			}
		}
	}

	public boolean queryStatus(BufProcessor bp) {

		// peekShort does not consume the value, so the ConditionalBody below is read from the same
		// start.
		int rcv     = BitUtils.toUnsigned(bp.peekShort((short) 0));
		boolean currentState = false;

		ProtocolMessages.ConditionalBody payload = new ProtocolMessages.ConditionalBody(true);
		bp.readWith(payload);

		// The low three bits decide: 1 returns true unprocessed when rcv is below 0x58 (e.g. 0x51)
		// and is processed otherwise (e.g. 0x59); 2 is processed; 4 returns true unprocessed; 0,
		// 3, 5, 6 and 7 return false.
		boolean manCntl = rcv >= 0x58;
		byte   coreCode = (byte) (rcv & 0x07);
		switch (coreCode) {
			case 1:
				if (!manCntl) {
					return true;
				}
				break;
			case 2:
				break;
			case 4:
				return true;
			default:
				return false;
		}

		if(payload.body instanceof ProtocolFields.ValueMap) {
			ProtocolFields.ValueMap map = (ProtocolFields.ValueMap)payload.body;
			// Entry 34 is used first, then 82; its low four bits give on/off, so 0x10 is off and
			// 0x13 is on.
			ProtocolMessages.TlvBase longTlv = map.entries.get(34);
			if(longTlv==null) longTlv = map.entries.get(82);
			// The on/off status is skipped when the hardware CPU frequency list contains
			// getMode().
			boolean manCntl2 = Arrays.contains(HardwareInfo.getInstance().getCpuFrequencies(), getMode());
			if (longTlv != null&&longTlv instanceof ProtocolMessages.LongTlv&&!manCntl2) {
				currentState = (((ProtocolMessages.LongTlv)longTlv).value & 0x0f)!=0;

				this.sendResponse(new NetworkModels.RunStatus.OnOffStat(this.network.getNetworkId(), currentState));
			}
			// Tags and saved info are updated whether or not an on/off status was sent.
			sendTlv(map);
			this.network.saveInfo(this.getUniId(), map);
		}
		// Also true when the body is not a ValueMap.
		return true;
	}

	/**
	 * 检查设备是否能批量发送数据
	 *
	 * @param ctx 动作上下文
	 * @return 返回设备是否能批量发送数据
	 */
	boolean isBatchable(ActContext.BaseContext ctx) {
		// Batchable contexts go as compact headers via sendRawWithMode, so each kind accepted here
		// must be encodable by toPacketHeader; RGBCW needs exactly one node because the header
		// carries only the first.
		return isLocalMode() &&
				((ctx instanceof ActContext.RGBCWContext && ((ActContext.RGBCWContext) ctx).packet.nodes.size() == 1) ||
						ctx instanceof ActContext.SwitchContext ||
						ctx instanceof ActContext.ModeContext ||
						ctx instanceof ActContext.FastDataContext);
	}

	public ProtocolMessages.ProtocolPayload buildHeader(ActContext.BaseContext actCtx)
	{
		return toPacketHeader(actCtx, this.info, this.coreComm());
	}

	/**
	 * 发送动作
	 *
	 * @param actCtx         动作上下文
	 * @param resultCallback 结果回调接口
	 * @param scheme         发送方式
	 */
	public void sendPacket(ActContext.BaseContext actCtx, ResultCallback resultCallback, BaseDevice.SendOptions scheme)
	{
		//1.无会话地址时, 不能发送数据包, 直接回调
		if (this.getSessionAddr() == null) {
			if (resultCallback != null) {
				resultCallback.onResult(6);
			}

			return;
		}

		//2.根据动作, 构造数据包
		final ProtocolMessages.MessageBase pkt = this.buildPacket(actCtx);
		// buildPacket gives null for unknown type codes, and this is reported as 5.
		if (null == pkt) {
			if (resultCallback != null) {
				resultCallback.onResult(5);
			}

			return;
		}

		//3.发送数据包
		if (!this.sendProtocolWithOptions(pkt, 6, (s, ft, bp, ack) -> dispatchResult(pkt, resultCallback, actCtx, s, ft, bp, ack), scheme)) {
			// Replies go to dispatchResult with the built packet, whose body handleResponse reads
			// on success.
			if (resultCallback != null) {
				resultCallback.onResult(3);
			}
		}
	}

	@Override
	public boolean handleCommand(CommPacket pkt) {
		if (pkt == null) {
			return false;
		}

		// When the base class handles the packet, this still returns false.
		if (super.handleCommand(pkt)) {
			return false;
		}

		BufProcessor bp = pkt.toEncodedPacket(false);
		// The position before the SegmentFrame is kept so that the status and query handlers
		// re-read the frame from its first byte.
		var       start = bp.getReadPos();
		ProtocolMessages.SegmentFrame s = new ProtocolMessages.SegmentFrame();
		bp.readWith(s);

		// Ids 0x10..0x4F go to the status handler and 0x50..0x5F to queryStatus; other ids are
		// treated as acknowledgements by lengthA.
		if (s.id >= 0x10 && s.id <= 0x4f) {
			bp.setReadPos(start);
			return this.handleCommand(bp);
		}

		if ((s.id >= 0x50 && s.id <= 0x5f)) {
			bp.setReadPos(start);
			return this.queryStatus(bp);
		}

		// For lengthA 7 and 19 a ConditionalFlag follows; a passing flag check, or any lengthA 7
		// frame, stops there. Only 18, and 19 without a passing check, reach onSent, and every
		// path returns false.
		switch (s.lengthA) {
			case 7:
			case 19: {
				ProtocolMessages.ConditionalFlag flag = new ProtocolMessages.ConditionalFlag();
				bp.readWith(flag);

				if (flag.checkFlagFor(s.lengthA)) {
					return false;
				}

				if (s.lengthA == 7) {
					return false;
				}
			}
			//19 继续按 18 处理
			case 18: {
				this.onSent(bp);
				return false;
			}

			default:
				return false;
		}
	}

	/**
	 * 处理命令
	 *
	 * @param bp 命令缓存
	 * @return 返回命令是否已被处理
	 */
	public boolean handleCommand(BufProcessor bp)
	{
		boolean      found = false;
		// Reads and consumes the leading value; bits 4..7 must equal 4 (e.g. 0x40, 0x42, 0x43),
		// and the low four bits select the status.
		int         s     = BitUtils.toUnsigned(bp.readShort((short) 0));
		NetworkModels.Command response = null;

		if ((s & 0xf0) == 0x40) {

			found = true;
			switch (s & 0x0f) {
				case 0:
					// Code 0 reads one byte: 1 means on, and any other value means off.
					byte val = bp.readByte((byte) 0);
					response = new NetworkModels.RunStatus.OnOffStat(this.network.getNetworkId(), val == 1);
					break;

				case 3: {
					// Code 3 reads six bytes in order: the second to fourth build the UIColor, the
					// fifth and sixth the ColorXY, and the first goes to the single curve node as
					// its own argument.
					int r = bp.readByte((byte) 0) & 0xff;
					int g = bp.readByte((byte) 0) & 0xff;
					int b = bp.readByte((byte) 0) & 0xff;
					int w = bp.readByte((byte) 0) & 0xff;
					int c = bp.readByte((byte) 0) & 0xff;
					int t = bp.readByte((byte) 0) & 0xff;

					Util.UIColor color = new Util.UIColor(g, b, w);
					Util.ColorXY colorXY = new Util.ColorXY(c, t);

					ProtocolMessages.MessageBase.RgbcwCurve curve = new ProtocolMessages.MessageBase.RgbcwCurve(0);
					curve.nodes.add(new ProtocolMessages.MessageBase.RgbcwCurve.CurveNode(color, colorXY, r, 0.0, null, 0));
					response = new NetworkModels.RunStatus.RgbcwStat(this.network.getNetworkId(), curve);
				}
				break;

				case 2: {
					ProtocolMessages.MessageBase.BytesPayload value = new ProtocolMessages.MessageBase.BytesPayload();
					bp.readWith(value);
					// Code 2 reports the remaining bytes as a ValueStat.
					response = new NetworkModels.RunStatus.ValueStat(this.network.getNetworkId(), value.value);
				}
				break;

				default:
					// Other low codes are reported as not handled, even within the 0x40 group.
					found = false;
					break;
			}

			if (response != null) {
				this.sendResponse(response);
			}
		}

		return found;
	}

	/**
	 * 构建设备控制包
	 *
	 * @param actCtx 动作上下文
	 * @return 返回构建的控制包
	 */
	public ProtocolMessages.MessageBase buildPacket(ActContext.BaseContext actCtx)
	{
		// Overridable hook; sendPacket builds its message through here.
		return toProtocolPacket(actCtx, this.info);
	}

	public void expirePending(int coreCode)
	{
		// Without a session address, nothing is scheduled.
		if (this.getSessionAddr() == null) {
			return;
		}

		final CommPacket p = new CommPacket(this.getSessionAddr(), new byte[128]);
		p.toPacket();
		final ProtocolMessages.ProtocolPayload proto = new ProtocolMessages.ProtocolPayload();
		// The header code comes from makeCode(coreCode, true), and the body is the single byte 1;
		// it is sent through sendHeader, so no reply handler runs.
		proto.typeCode = ProtocolMessages.CtrlCodes.makeCode(coreCode, true);
		proto.bodyBytes = new byte[]{1};
		// Masking nextInt with 0x0fffffff clears the sign bit, so the remainder used as the delay
		// is never negative.
		AbstractActionSender self = this;

		//随机延迟 0 ~ 381 毫秒后发送
		TaskScheduler.getInstance().schedule(() -> self.sendHeader(proto), (new Random().nextInt() & 0x0fffffff) % 382);
	}

	void notifyState(ActContext.BaseContext actCtx) {
		if (null != actCtx) {
			NetworkModels.Command response = null;
			// RGBCW states go into rgbcwBuffer for its tick to publish; a switch flushes pending
			// RGBCW state before publishing on/off; fixed values publish a ValueStat; other
			// contexts publish nothing.
			if (actCtx instanceof ActContext.RGBCWContext) {
				this.rgbcwBuffer.send((ActContext.RGBCWContext) actCtx);
			} else if (actCtx instanceof ActContext.SwitchContext) {
				this.rgbcwBuffer.flush();
				response = new NetworkModels.RunStatus.OnOffStat(this.network.getNetworkId(), ((ActContext.SwitchContext) actCtx).payload.isOn());
			} else if (actCtx instanceof ActContext.FixedValueContext) {
				response = new NetworkModels.RunStatus.ValueStat(this.network.getNetworkId(), ((ActContext.FixedValueContext) actCtx).toProto().value);
			}

			if (response != null) {
				sendResponse(response);
			}
		}
	}

	@Override
	protected void onIdle() {
		// While info.countAll() is true, idle ticks do nothing; otherwise the time is marked and a
		// core-code-3 header is scheduled through expirePending.
		if (this.info.countAll()) {
			return;
		}
		this.markTime();
		this.expirePending(3);
	}

}
