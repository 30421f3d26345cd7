/*
 * Builds the sync requests for users, devices, groups, group slots, timers, run status, routes,
 * lans, scenes, tags and online timers and triggers, and reads the reply that answers each one.
 * Constructors record a verb and a resource path through setRoute and keep the record or fields
 * the request carries. applyParams fills the body from that data, often by writing the record's
 * ORM into a ParamsAdapter and merging the result. toJson wraps that body in an envelope with
 * version, transaction id, route and occurrence time. Requests sort by occurUtc, and SyncResult
 * with isRspOk turns a reply object into a pass or fail answer.
 */
package com.ws.up.frame.network;

import com.ws.up.base.comm.CommAddr;
import com.ws.up.frame.TransBase;
import com.ws.up.frame.UniId;
import com.ws.up.frame.RequestContext.JsonBuilder;
import com.ws.up.frame.RequestContext.JsonReader;
import com.ws.up.frame.RequestContext.ParamsAdapter;
import com.ws.up.frame.network.NetworkModels.AlertRecord;
import com.ws.up.frame.network.NetworkModels.AlertState;
import com.ws.up.frame.network.NetworkModels.BatchRecord;
import com.ws.up.frame.network.NetworkModels.CacheRecord;
import com.ws.up.frame.network.NetworkModels.ChannelRecord;
import com.ws.up.frame.network.NetworkModels.Command;
import com.ws.up.frame.network.NetworkModels.ConditionRecord;
import com.ws.up.frame.network.NetworkModels.ConfigBase;
import com.ws.up.frame.network.NetworkModels.DeviceHistoryRecord;
import com.ws.up.frame.network.NetworkModels.DeviceInfo;
import com.ws.up.frame.network.NetworkModels.DeviceRecordBase;
import com.ws.up.frame.network.NetworkModels.EventRecord;
import com.ws.up.frame.network.NetworkModels.GroupItem;
import com.ws.up.frame.network.NetworkModels.GroupItemConf;
import com.ws.up.frame.network.NetworkModels.HistoryQuery;
import com.ws.up.frame.network.NetworkModels.HistoryRecord;
import com.ws.up.frame.network.NetworkModels.HostInLan;
import com.ws.up.frame.network.NetworkModels.LanExtBase;
import com.ws.up.frame.network.NetworkModels.RuleActionRecord;
import com.ws.up.frame.network.NetworkModels.RuleRecord;
import com.ws.up.frame.network.NetworkModels.RunStatus;
import com.ws.up.frame.network.NetworkModels.ScheduleRecord;
import com.ws.up.frame.network.NetworkModels.SingleTimer;
import com.ws.up.frame.network.NetworkModels.StatType;
import com.ws.up.frame.network.NetworkModels.TagItem;
import com.ws.up.frame.network.NetworkModels.TimerExtension;
import com.ws.up.frame.network.NetworkModels.ActionSpec.NullTrigger;
import com.ws.up.frame.network.NetworkModels.Members.AuthPermission;
import com.ws.up.frame.network.NetworkModels.Members.UserRecord;
import com.dalvetec.utils.StringUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkRequest extends TransBase implements Comparable
{
	public static final String	TAG	= "c";

	/**
	 * Owning network. SaveUser reads permissions from it while building its body, and
	 * SaveGroupSlot resolves a group id through it. The no-argument subclasses pass null, so they
	 * must not reach code that dereferences it.
	 */
	GlobalNetwork		network;

	/**
	 * Verb such as POST, PUT, MODIFY or DELETE, set only through setRoute; it stays null until
	 * setRoute runs.
	 */
	String				method;

	/**
	 * Resource path relative to the service, for example "devices/<devId>/timers/<timerId>", set
	 * together with method.
	 */
	String				uri;

	/**
	 * Preset body text. When non-null, toJson sends it unchanged and never calls toBody or
	 * applyParams.
	 */
	String				value;

	/**
	 * Envelope version, sent as "ver" in toJson; it starts at 1.
	 */
	long				ver		= 1;

	int					state	= 0;

	public NetworkRequest(GlobalNetwork network)
	{
		this.network = network;
	}

	/**
	 * Subclasses add their body fields to the given builder and return the builder to render. Most
	 * return the same instance, but ModifyGroup returns its own fields builder and drops the one
	 * passed in.
	 */
	protected abstract JsonBuilder applyParams(JsonBuilder params);

	/**
	 * Joins verb and path with a colon. For example, DELETE on "tags/T" gives "DELETE:tags/T".
	 * Before setRoute runs, string concatenation yields "null:null".
	 */
	public String routeKey()
	{
		return method + ":" + uri;
	}

	/**
	 * Must run before toJson or routeKey for the route to be meaningful. Most constructors call it
	 * as their last step, after the ids used in the path are set.
	 */
	protected void setRoute(String method, String uri)
	{
		this.method = method;
		this.uri = uri;
	}

	/**
	 * Maps the reply code to success. Codes 0 and 2 pass; 1, 3, any other value, and a null result
	 * all fail. A SyncResult that still held its default of -1 would also fail.
	 */
	public boolean isRspOk(SyncResult result)
	{
		if (result == null) { return false; }

		switch (result.rspCode)
		{
		case 0:
		case 2:
			return true;

		case 1:
		case 3:
			return false;

		default:
			break;
		}

		return false;
	}

	@Override
	public int compareTo(Object another)
	{
		return Long.compare(occurUtc, ((TransBase) another).occurUtc);
	}

	/**
	 * Builds the envelope in a fixed key order: ver, ID from transId, method, uri, occurUtc, then
	 * value. The body is embedded either as the preset value or as the text toBody renders, so an
	 * exception from applyParams propagates out of here.
	 */
	public String toJson()
	{
		return new JsonBuilder()
			.put("ver", ver)
			.put("ID", transId)
			.put("method", method)
			.put("uri", uri)
			.put("occurUtc", occurUtc)
			.put("value", value != null ? value : toBody())
			.toBraced();
	}
	
	/**
	 * Always starts from a fresh JsonBuilder, so repeated calls do not accumulate fields from
	 * earlier calls. The result is whatever builder applyParams returns, rendered by toBraced.
	 */
	public String toBody()
	{
		return applyParams(new JsonBuilder()).toBraced();
	}

	/**
	 * Parsed reply for one request, matched back through id. The defaults of -1 are always
	 * replaced or the constructor throws, because ID and rspCode are read unconditionally.
	 */
	public static class SyncResult
	{
		public long		id			= -1;
		public int		rspCode		= -1;
		public String	reason;
		public String	errorDispMsg;

		/**
		 * getLong and getInt throw JSONException when "ID" or "rspCode" is missing or not numeric.
		 * A null object is rejected earlier with IllegalArgumentException.
		 */
		public SyncResult(JSONObject jo) throws JSONException
		{
			if (jo == null) { throw new IllegalArgumentException("Please init TransSyncResult with non-null JSONObject!"); }

			id = jo.getLong("ID");
			rspCode = jo.getInt("rspCode");

			// A code of 0 skips the error fields, so reason and errorDispMsg stay null even if the
			// reply carries them.
			if (rspCode == 0) { return; }

			// Both error texts are optional. Each is read only when its key exists, and otherwise
			// stays null.
			reason = jo.has("reason") ? jo.getString("reason") : null;
			errorDispMsg = jo.has("errorDispMsg") ? jo.getString("errorDispMsg") : null;
		}

		@Override
		public String toString()
		{
			return "{ ID: " + id + ", rspCode: " + rspCode + ", reason: " + reason + ", errorDispMsg: " + errorDispMsg + "}";
		}
	}

	// ####################################################################################################
	// ##################### Request classes
	// ####################################################################################################

	public static class PermissionRequest
	{
		/**
		 * Request type whose body cannot be built. toBody, and therefore toJson when value is
		 * null, always ends in UnsupportedOperationException. It can still be described and routed
		 * by whatever sets its fields.
		 */
		public static class UnsupportedPermission extends NetworkRequest
		{
			AuthPermission	permission;

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				throw new UnsupportedOperationException("Do not support permission values.");
			}

			@Override
			public String describe()
			{
				return super.describe() + ", permission: " + permission;
			}

			/**
			 * Built without a network and without setRoute, so method and uri stay null until
			 * assigned from inside the package.
			 */
			protected UnsupportedPermission()
			{
				super(null);
			}
		}

		public static class SaveUser extends NetworkRequest
		{
			UserRecord	user;

			/**
			 * Creates the user record for the current network and sets its ids. The network id is
			 * a clone, so later changes to the network's own id object do not alter the record.
			 * role falls back to the record's default when params lacks a "role" column.
			 */
			public SaveUser(GlobalNetwork network, UniId userId, boolean isNew, JsonReader params)
			{
				super(network);

				user = new UserRecord(network.getNetworkId());
				user.userId = userId;
				user.networkId = (UniId) network.getNetworkId().clone();

				user.role = params.getValueOr("role", user.role);

				// A new user is created with POST, and an existing one is replaced with PUT, both
				// at "users/<userId>".
				setRoute(isNew ? "POST" : "PUT", "users/" + user.userId);
			}

			/**
			 * Takes an existing record as is, with no cloning or defaulting, and routes it like
			 * the params constructor.
			 */
			public SaveUser(GlobalNetwork network, UserRecord user, boolean isNew)
			{
				super(network);
				this.user = user;
				setRoute(isNew ? "POST" : "PUT", "users/" + user.userId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// The body is rebuilt from the network's current permissions on each toBody call,
				// not from a snapshot taken in the constructor.
				params.put("userId", user.userId);
				params.put("role", user.role);

				JSONObject groups = new JSONObject();

				// Groups auth ids by permission name. For example, two entries named "read" with
				// ids A and B, plus one "write" with id C, give {"read":["A","B"],"write":["C"]}.
				// Ids appear in the order getPermissions returns them, and duplicates are kept.
				for (AuthPermission perm : network.getPermissions(user.userId))
				{
					try
					{
						// Build permission json array
						JSONArray arr = groups.optJSONArray(perm.permission);
						// The first permission with a given name creates its array. Later ones
						// append to the same array, which groups already holds by reference.
						if (arr == null)
						{
							arr = new JSONArray();
							groups.put(perm.permission, arr);
						}

						arr.put(perm.authId.toString());
					}
					catch (JSONException e)
					{
						// A JSONException here only loses that one permission entry; the loop
						// continues and the body is still sent.
						e.printStackTrace();
					}
				}

				params.put("permissions", groups);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", user: " + user;
			}
		}

		public static class DeleteUser extends NetworkRequest
		{
			public UniId	userId;

			public DeleteUser(GlobalNetwork network, UniId userId)
			{
				super(network);
				this.userId = userId;
				setRoute("DELETE", "users/" + userId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", userId: " + userId;
			}
		}
	}

	public static class DeviceRequest
	{
		public static class SaveDevice extends NetworkRequest
		{
			public DeviceInfo	deviceConfig;

			/**
			 * Reads the device record from params through its ORM, then forces the identity
			 * fields. shortId is taken from the "shortID" column when present. The network id is
			 * assigned by reference here, unlike the cloned copies used elsewhere.
			 */
			public SaveDevice(GlobalNetwork network, UniId devId, JsonReader params)
			{
				super(network);

				deviceConfig = (DeviceInfo) new DeviceInfo(network.getNetworkId()).getOrm().readFrom(params);

				// Override the fields
				deviceConfig.shortId = params.getValueOr("shortID", deviceConfig.shortId);
				deviceConfig.networkId = network.getNetworkId();
				deviceConfig.devId = devId;

				// Set before the extension is built, so the route depends only on devId and not on
				// the role.
				setRoute("PUT", "devices/" + deviceConfig.devId);

				// get extension, chosen by the device role
				ConfigBase extension = null;
				// Roles 0, 2 and 3 each get their own extension, built from the same params
				// against the device record. Any other role leaves extension null, and setOwner
				// below then receives null.
				switch (deviceConfig.role)
				{
				case 0:
					extension = (ConfigBase) new DeviceHistoryRecord(deviceConfig).extensionOrm().buildEntity(deviceConfig, params);
					break;
				case 2:
					extension = (ConfigBase) new CacheRecord(deviceConfig).extensionOrm().buildEntity(deviceConfig, params);
					break;
				case 3:
					extension = (ConfigBase) new HistoryRecord(deviceConfig).extensionOrm().buildEntity(deviceConfig, params);
					break;
				}

				deviceConfig.setOwner(extension);
			}

			/**
			 * Wraps a prepared record and keeps whatever owner extension it already has. Nothing
			 * here rebuilds the extension from the role.
			 */
			public SaveDevice(GlobalNetwork network, DeviceInfo deviceConfig)
			{
				super(network);
				this.deviceConfig = deviceConfig;
				setRoute("PUT", "devices/" + this.deviceConfig.devId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// The device columns and then the extension columns go into one adapter, so the
				// body is a single flat object. For example, a role 2 device sends its DeviceInfo
				// columns alongside the CacheRecord columns.
				ParamsAdapter adapter = new ParamsAdapter();
				deviceConfig.getOrm().writeTo(adapter);

				ConfigBase extension = deviceConfig.getOwner();
				if (extension != null)
				{
					extension.getOrm().writeTo(adapter);
				}

				params.mergeFrom(adapter.toParams());

				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", deviceConfig: " + deviceConfig;
			}
		}

		public static class ModifyDevice extends NetworkRequest
		{
			public UniId						devId;
			public JsonBuilder					fields;
			public Map<String, Object>			props;

			/**
			 * Partial update sent with the MODIFY verb. fields holds only the columns to change,
			 * and props, when given, travels under "prop". devId.toString() throws if devId is
			 * null.
			 */
			public ModifyDevice(GlobalNetwork network, UniId devId, JsonBuilder fields, Map<String, Object> props)
			{
				super(network);
				
				this.devId = devId;
				this.fields = fields;
				this.props = props;
				setRoute("MODIFY", "devices/" + devId.toString());
			}

			/**
			 * Copies all params columns as the fields to change. props stays null, so no "prop"
			 * key is sent.
			 */
			public ModifyDevice(GlobalNetwork network, UniId devId, JsonReader params)
			{
				super(network);
				this.devId = devId;
				fields = params.toParams();
				setRoute("MODIFY", "devices/" + devId.toString());
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// A null or empty fields builder adds nothing, so a request with neither fields
				// nor props sends an empty body.
				if (fields != null && fields.size() > 0) params.mergeFrom(fields);
				if (props != null) params.put("prop", props);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId + ", fields: " + fields;
			}
		}

		public static class DeleteDevice extends NetworkRequest
		{
			public UniId	devId;

			/**
			 * Delete requests carry no body; the target is named entirely by the route.
			 */
			public DeleteDevice(GlobalNetwork network, UniId devId)
			{
				super(network);
				this.devId = devId;
				setRoute("DELETE", "devices/" + devId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId;
			}
		}
	}

	public static class GroupRequest
	{
		public static class SaveGroup extends NetworkRequest
		{
			public GroupItem				groupConfig;
			public long						createTime;
			public Map<String, Object>		props;

			/**
			 * Reads the group from params, then forces groupId and a cloned network id. name and
			 * shortId fall back to the ORM-read values when their columns are missing.
			 */
			public SaveGroup(GlobalNetwork network, UniId groupId, JsonReader params)
			{
				super(network);

				groupConfig = (GroupItem) new GroupItem(network.getNetworkId()).getOrm().readFrom(params);

				groupConfig.groupId = groupId;
				groupConfig.networkId = (UniId) network.getNetworkId().clone();

				// createTime starts at 0 and is read from params under the "name" column.
				// applyParams stamps that same column with it.
				createTime = params.getLong("name", createTime);
				groupConfig.name = params.getValueOr("name", groupConfig.name);
				groupConfig.shortId = params.getValueOr("shortID", groupConfig.shortId);

				setRoute("PUT", "groups/" + groupConfig.groupId);
			}

			/**
			 * Takes a ready group. The caller supplies the stamp for the name and optional extra
			 * properties.
			 */
			public SaveGroup(GlobalNetwork network, GroupItem group, long createTime, Map<String, Object> props)
			{
				super(network);

				groupConfig = group;
				this.createTime = createTime;
				this.props = props;
				setRoute("PUT", "groups/" + groupConfig.groupId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// Sends explicit columns rather than the group's ORM output. Only the name carries
				// a timestamp, and "prop" is added only when props is non-null; the params
				// constructor never sets props.
				params.put("groupID", groupConfig.groupId);
				params.put("shortID", groupConfig.shortId);
				params.put("type", groupConfig.type);
				params.put("dType", groupConfig.dType);
				params.put("custIcon", groupConfig.custIcon);
				params.putWithStamp("name", groupConfig.name, createTime);
				if (props != null) params.put("prop", props);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", groupConfig: " + groupConfig;
			}
		}

		public static class ModifyGroup extends NetworkRequest
		{
			public UniId					groupId;
			public JsonBuilder				fields;

			/**
			 * Sends every params column as the change set with the MODIFY verb.
			 */
			public ModifyGroup(GlobalNetwork network, UniId groupId, JsonReader params)
			{
				super(network);
				this.groupId = groupId;
				fields = params.toParams();
				setRoute("MODIFY", "groups/" + groupId.toString());
			}

			/**
			 * The name is always written with its stamp. custIcon and props are added only when
			 * non-null, so a null custIcon leaves the server's icon untouched instead of clearing
			 * it.
			 */
			public ModifyGroup(GlobalNetwork network, UniId groupId, String name, Long custIcon, long createTime, Map<String, Object> props)
			{
				super(network);
				this.groupId = groupId;
				fields = new JsonBuilder().putWithStamp("name", name, createTime);
				if (props != null) fields.put("prop", props);
				if (custIcon != null) fields.put("custIcon", custIcon);
				setRoute("MODIFY", "groups/" + groupId.toString());
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// Returns fields itself and ignores the builder toBody passed in. Anything added
				// to params by a caller would be lost, and each toBody renders the same fields
				// instance.
				return fields;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", groupId: " + groupId + ", fields: " + fields;
			}
		}

		public static class DeleteGroup extends NetworkRequest
		{
			public UniId	groupId;

			public DeleteGroup(GlobalNetwork network, UniId groupId)
			{
				super(network);
				this.groupId = groupId;
				setRoute("DELETE", "groups/" + groupId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", groupId: " + groupId;
			}
		}
	}

	public static class GroupConfigRequest
	{
		public static class SaveGroupConfig extends NetworkRequest
		{
			EventRecord	groupConf;

			/**
			 * The ORM-read record gets the device id and a cloned network id. supportedGroups
			 * becomes -1 when params has no such column, ignoring any value the ORM read.
			 */
			public SaveGroupConfig(GlobalNetwork network, UniId devId, boolean isNew, JsonReader params)
			{
				super(network);

				groupConf = (EventRecord) new EventRecord(network.getNetworkId()).getOrm().readFrom(params);
				groupConf.devId = devId;
				groupConf.networkId = (UniId) network.getNetworkId().clone();

				groupConf.supportedGroups = params.getValueOr("supportedGroups", -1);

				setRoute(isNew ? "POST" : "PUT", "devices/" + groupConf.devId + "/groupConfig");
			}

			public SaveGroupConfig(GlobalNetwork network, EventRecord groupConf, boolean isNew)
			{
				super(network);
				this.groupConf = groupConf;
				setRoute(isNew ? "POST" : "PUT", "devices/" + groupConf.devId + "/groupConfig");
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// The body carries only supportedGroups; devId travels in the route
				// "devices/<devId>/groupConfig".
				params.put("supportedGroups", groupConf.supportedGroups);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", groupConf: " + groupConf;
			}
		}

		public static class DeleteGroupConfig extends NetworkRequest
		{
			public UniId	devId;

			public DeleteGroupConfig(GlobalNetwork network, UniId devId)
			{
				super(network);
				this.devId = devId;
				setRoute("DELETE", "devices/" + devId + "/groupConfig");
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId;
			}
		}
	}

	public static class GroupSlotRequest
	{
		public static class SaveGroupSlot extends NetworkRequest
		{
			public GroupItemConf	groupItemConfig;
			public UniId			groupId;
			public long 			createTime;

			/**
			 * Builds the slot for one group index of a device. groupId is not resolved here, so
			 * applyParams sends the UniId(0, 0) placeholder for requests built this way.
			 */
			public SaveGroupSlot(GlobalNetwork network, UniId devId, int groupIdx, boolean isNew, JsonReader params)
			{
				super(network);

				groupItemConfig = (GroupItemConf) new GroupItemConf(network.getNetworkId()).getOrm().readFrom(params);

				groupItemConfig.groupIdx = groupIdx;
				groupItemConfig.devId = devId;
				groupItemConfig.networkId = (UniId) network.getNetworkId().clone();

				// createTime comes from the "shortID" column's stamp. shortId is read first from
				// "shortID", defaulting to -1, and then from "shortId", so the lower-case column
				// wins when both are present. With "shortID"=5 and "shortId"=7, shortId ends as 7.
				createTime = params.getLong("shortID", createTime);
				groupItemConfig.shortId = params.getValueOr("shortID", -1);
				groupItemConfig.shortId = params.getValueOr("shortId", groupItemConfig.shortId);

				setRoute(isNew ? "POST" : "PUT", "devices/" + groupItemConfig.devId + "/groupSlots/" + groupItemConfig.groupIdx);
			}

			public SaveGroupSlot(GlobalNetwork network, GroupItemConf groupItem, boolean isNew, long createTime)
			{
				super(network);

				groupItemConfig = groupItem;
				this.createTime = createTime;
				
				// Resolves the group through the network by short id. It may come back null, in
				// which case the body falls back to UniId(0, 0).
				groupId = network.getGroupIdByShortId(groupItem.shortId);

				setRoute(isNew ? "POST" : "PUT", "devices/" + groupItemConfig.devId + "/groupSlots/" + groupItemConfig.groupIdx);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// groupId is always present in the body, and UniId(0, 0) stands in when no group
				// is known. shortId is stamped with createTime.
				params.put("groupId", groupId != null ? groupId : new UniId(0, 0));
				params.putWithStamp("shortId", groupItemConfig.shortId, createTime);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", groupItemConfig: " + groupItemConfig;
			}
		}

		public static class DeleteGroupSlot extends NetworkRequest
		{
			public UniId	devIdRef;

			public UniId	devId;
			public int		groupIdx;

			/**
			 * Addresses one slot by device id and index, for example "devices/D/groupSlots/3".
			 */
			public DeleteGroupSlot(GlobalNetwork network, UniId devId, int groupIdx)
			{
				super(network);
				this.devId = devId;
				this.groupIdx = groupIdx;
				setRoute("DELETE", "devices/" + devId + "/groupSlots/" + groupIdx);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId + ", groupIdx: " + groupIdx;
			}
		}
	}

	public static class DeviceTimerRequest
	{
		public static class SaveDeviceTimer extends NetworkRequest
		{
			public SingleTimer	timerItem;

			/**
			 * Builds the timer from params, then forces device id, timer id and a cloned network
			 * id before choosing the extension.
			 */
			public SaveDeviceTimer(GlobalNetwork network, UniId devId, int timerId, boolean isNew, JsonReader params)
			{
				super(network);

				timerItem = new SingleTimer(network.getNetworkId());
				timerItem = (SingleTimer) timerItem.getOrm().readFrom(params);

				timerItem.devId = devId;
				timerItem.timerId = timerId;
				timerItem.networkId = (UniId) network.getNetworkId().clone();

				// A rule action extension is built only when type3 is 0. Any other type3 leaves
				// the timer without an extension, and setExtension receives null.
				RuleActionRecord extension = timerItem.type3 != 0 ? null
					: (RuleActionRecord) new RuleActionRecord(timerItem).extensionOrm().buildEntity(timerItem, params);
				timerItem.setExtension(extension);

				setRoute(isNew ? "POST" : "PUT", "devices/" + timerItem.devId + "/timers/" + timerItem.timerId);
			}

			public SaveDeviceTimer(GlobalNetwork network, SingleTimer timerItem, boolean isNew)
			{
				super(network);

				this.timerItem = timerItem;
				setRoute(isNew ? "POST" : "PUT", "devices/" + this.timerItem.devId + "/timers/" + this.timerItem.timerId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				// Timer columns and extension columns share one adapter, as in SaveDevice.
				timerItem.getOrm().writeTo(adapter);
				
				TimerExtension extension = timerItem.getExtension();
				if (extension != null)
				{
					extension.getOrm().writeTo(adapter);
				}

				params.mergeFrom(adapter.toParams());
				// The removals must follow mergeFrom, because those keys only exist in params
				// after the adapter output is merged in.
				params.remove("networkId");
				params.remove("devIdId");

				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", timerItem: " + timerItem;
			}
		}

		public static class DeleteDeviceTimer extends NetworkRequest
		{
			public UniId	devId;
			public int		timerId;

			/**
			 * Deletes one timer slot, for example "devices/D/timers/4".
			 */
			public DeleteDeviceTimer(GlobalNetwork network, UniId devId, int timerId)
			{
				super(network);
				this.devId = devId;
				this.timerId = timerId;
				setRoute("DELETE", "devices/" + devId + "/timers/" + timerId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId + ", timerId: " + timerId;
			}
		}

		public static class SaveTimerConfig extends NetworkRequest
		{
			public RuleRecord	timerConfig;

			/**
			 * supportedCount becomes -1 when params lacks it, overriding the ORM-read value.
			 */
			public SaveTimerConfig(GlobalNetwork network, UniId devId, boolean isNew, JsonReader params)
			{
				super(network);

				timerConfig = (RuleRecord) new RuleRecord(network.getNetworkId()).getOrm().readFrom(params);
				timerConfig.devId = devId;
				timerConfig.networkId = (UniId) network.getNetworkId().clone();
				timerConfig.supportedCount = params.getValueOr("supportedCount", -1);

				setRoute(isNew ? "POST" : "PUT", "devices/" + timerConfig.devId + "/timerConfig");
			}

			public SaveTimerConfig(GlobalNetwork network, RuleRecord timerConfig, boolean isNew)
			{
				super(network);

				this.timerConfig = timerConfig;
				setRoute(isNew ? "POST" : "PUT", "devices/" + timerConfig.devId + "/timerConfig");
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// The body carries only supportedCount; the device is named by the route.
				params.put("supportedCount", timerConfig.supportedCount);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", timerConfig: " + timerConfig;
			}
		}

		public static class DeleteTimerConfig extends NetworkRequest
		{
			public UniId	devId;

			public DeleteTimerConfig(GlobalNetwork network, UniId devId)
			{
				super(network);
				this.devId = devId;
				setRoute("DELETE", "devices/" + devId.toString() + "/timerConfig");
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId;
			}
		}
	}

	public static class DeviceStatusRequest
	{
		public static class SaveDeviceStatus extends NetworkRequest
		{
			public RunStatus	runStatus;
			public long			createTime;

			/**
			 * Reads the status, forces ids, and takes createTime from the "isOnline" column's
			 * stamp. Each status field then falls back to the ORM-read value when its column is
			 * missing.
			 */
			public SaveDeviceStatus(GlobalNetwork network, UniId devId, JsonReader params)
			{
				super(network);

				runStatus = (RunStatus) new RunStatus(network.getNetworkId()).getOrm().readFrom(params);
				runStatus.devId = devId;
				runStatus.networkId = (UniId) network.getNetworkId().clone();
				
				createTime = params.getLong("isOnline", createTime);
				runStatus.isOnline = params.getValueOr("isOnline", runStatus.isOnline);
				runStatus.onOff = params.getValueOr("onOff", runStatus.onOff);
				runStatus.value = params.getValueOr("value", runStatus.value);
				runStatus.lastUpdateUtc = params.getValueOr("lastUpdateUtc", runStatus.lastUpdateUtc);

				setRoute("PUT", "devices/" + runStatus.devId + "/runStatus");
			}

			public SaveDeviceStatus(GlobalNetwork network, RunStatus runStatus, long createTime)
			{
				super(network);

				this.runStatus = runStatus;
				this.createTime = createTime;
				setRoute("PUT", "devices/" + this.runStatus.devId + "/runStatus");
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// isOnline, onOff and value share the single createTime stamp. lastUpdateUtc is
				// sent without one.
				params.putWithStamp("isOnline", runStatus.isOnline, createTime);
				params.putWithStamp("onOff", runStatus.onOff, createTime);
				params.putWithStamp("value", runStatus.value, createTime);
				params.put("lastUpdateUtc", runStatus.lastUpdateUtc);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", runStatus: " + runStatus;
			}
		}

		public static class DeleteRunStatus extends NetworkRequest
		{
			public UniId	devId;

			public DeleteRunStatus(GlobalNetwork network, UniId devId)
			{
				super(network);
				this.devId = devId;
				setRoute("DELETE", "devices/" + devId + "/runStatus");
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId;
			}
		}

		public static class RunStatusFields extends NetworkRequest
		{
			public UniId		devId;

			public JsonBuilder	fields;

			/**
			 * MODIFY on the device's run status, sending all params columns as the change set.
			 */
			public RunStatusFields(GlobalNetwork network, UniId devId, JsonReader params)
			{
				super(network);
				this.devId = devId;
				fields = params.toParams();
				setRoute("MODIFY", "devices/" + devId.toString() + "/runStatus");
			}

			/**
			 * Changes a single named property, stamped with createTime. For example, ("onOff",
			 * true, t) sends only onOff with stamp t.
			 */
			public RunStatusFields(GlobalNetwork network, UniId devId, String propName, Object value, long createTime)
			{
				super(network);
				this.devId = devId;
				fields = new JsonBuilder().putWithStamp(propName, value, createTime);
				setRoute("MODIFY", "devices/" + devId.toString() + "/runStatus");
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				params.mergeFrom(fields);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId + ", fields: " + fields;
			}
		}

		public static class DeleteStatType extends NetworkRequest
		{
			public String	statType;
			
			public UniId	devId;

			/**
			 * Removes one stat type under the device's run status, for example
			 * "devices/D/runStatus/temp".
			 */
			public DeleteStatType(GlobalNetwork network, UniId devId, String statType)
			{
				super(network);
				this.devId = devId;
				this.statType = statType;
				setRoute("DELETE", "devices/" + devId + "/runStatus/" + statType);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", devId: " + devId + ", statType: " + statType;
			}
		}

		public static class SaveRunStatus extends NetworkRequest
		{
			public Command	unit;

			/**
			 * Builds the command for one stat name. occurUtc falls back to the command's default
			 * when params lacks it.
			 */
			public SaveRunStatus(GlobalNetwork network, UniId devId, String statName, boolean isNew, JsonReader params)
			{
				super(network);

				unit = new Command<>(network.getNetworkId());
				unit.occurUtc = params.getValueOr("occurUtc", unit.occurUtc);
				// The value is nested: it is read from the "value" key inside the "value"
				// sub-object, with "{}" used when the sub-object is missing. For
				// {"value":{"value":42}} it reads 42, and for a missing sub-object it keeps the
				// default.
				unit.value = params.getSubReader("value", "{}").getValueOr("value", unit.value);

				unit.statType = new StatType(statName);
				unit.devId = devId;
				unit.networkId = (UniId) network.getNetworkId().clone();

				// The path segment comes from statType.name, so it matches the StatType built from
				// statName just above.
				setRoute(isNew ? "POST" : "PUT", "devices/" + unit.devId + "/runStatus/" + unit.statType.name);
			}

			@Override
			protected JsonBuilder applyParams(JsonBuilder params)
			{
				// The body holds only the command's value JSON under "value". occurUtc of the
				// command is not sent here.
				params.put("value", unit.valueJson());
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", unit: " + unit;
			}
		}
	}

	public static class RouteRequest
	{
		public static class SaveRoute extends NetworkRequest
		{
			public HostInLan	hostInfo;

			/**
			 * Reads the host-in-lan record and sets the lan and host ids from the arguments. The
			 * network id is left as the ORM and constructor produced it.
			 */
			public SaveRoute(GlobalNetwork network, UniId hostId, UniId lanId, boolean isNew, JsonReader params)
			{
				super(network);

				hostInfo = (HostInLan) new HostInLan(network.getNetworkId()).getOrm().readFrom(params);

				hostInfo.lanId = lanId;
				hostInfo.hostId = hostId;
				
				// hostAddr is parsed only when a "local" column exists. Otherwise it keeps the
				// ORM-read value, which may be null.
				if (params.hasColumn("local")) hostInfo.hostAddr = new CommAddr(0, 0).parseJson(params.getValueOr("local", "{}"));

				// The path nests the lan under the host, for example "routes/H/lans/L".
				setRoute(isNew ? "POST" : "PUT", "routes/" + hostInfo.hostId + "/lans/" + hostInfo.lanId);
			}

			public SaveRoute(GlobalNetwork network, HostInLan hostInfo, boolean isNew)
			{
				super(network);

				this.hostInfo = hostInfo;
				setRoute(isNew ? "POST" : "PUT", "routes/" + this.hostInfo.hostId + "/lans/" + this.hostInfo.lanId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				hostInfo.getOrm().writeTo(adapter);
				params.mergeFrom(adapter.toParams());
				
				// The ids are removed because the route already carries them; this must happen
				// after mergeFrom, which brings them in.
				params.remove("networkId");
				params.remove("lanId");
				params.remove("hostId");
				// the address goes as "local", the name that the sync and the route transactions read it under
				params.remove("hostAddr");
				if (hostInfo.hostAddr != null) params.put("local", hostInfo.hostAddr.toJson());
				
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", hostInfo: " + hostInfo;
			}
		}

		public static class DeleteRoute extends NetworkRequest
		{
			public UniId	hostId;
			public UniId	lun2Id;

			/**
			 * lanId may be null. The route then names only the host, "routes/H", and otherwise one
			 * lan under it, "routes/H/lans/L".
			 */
			public DeleteRoute(GlobalNetwork network, UniId hostId, UniId lanId)
			{
				super(network);

				this.hostId = hostId;
				this.lun2Id = lanId;

				setRoute("DELETE", "routes/" + hostId.toString() + (lanId != null ? "/lans/" + lanId.toString() : ""));
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", hostId: " + hostId + ", lanId: " + lun2Id;
			}
		}
	}

	public static class LanRequest
	{
		public static class SaveLan extends NetworkRequest
		{
			public DeviceRecordBase	lanConfig;

			/**
			 * Reads the lan record and forces lanId and a cloned network id. The extension is then
			 * built from the same params and attached with setExtend.
			 */
			public SaveLan(GlobalNetwork network, UniId lanId, boolean isNew, JsonReader params)
			{
				super(network);

				lanConfig = (DeviceRecordBase) new DeviceRecordBase(network.getNetworkId()).getOrm().readFrom(params);

				lanConfig.lanId = lanId;
				lanConfig.networkId = (UniId) network.getNetworkId().clone();

				LanExtBase extension;
				
				// the lan type selects the extension
				switch (lanConfig.lanType)
				{
				// Type 1 gets an AlertRecord and types 2 through 5 share AlertState. Every other
				// type, including 0 and negative values, gets no extension.
				case 1:
					extension = (LanExtBase) new AlertRecord(lanConfig).extensionOrm().buildEntity(lanConfig, params);
					break;
					
				case 2:
				case 3:
				case 4:
				case 5:
					extension = (LanExtBase) new AlertState(lanConfig).extensionOrm().buildEntity(lanConfig, params);
					break;

				default:
					extension = null;
					break;
				}

				lanConfig.setExtend(extension);

				setRoute(isNew ? "POST" : "PUT", "lans/" + lanConfig.lanId);
			}

			/**
			 * Copies the record's lastUpdateUtc into occurUtc. compareTo then orders this request
			 * by the lan's last update instead of the default occurrence time.
			 */
			public SaveLan(GlobalNetwork network, DeviceRecordBase dbLan, boolean isNew)
			{
				super(network);
				
				this.lanConfig = dbLan;
				this.occurUtc = this.lanConfig.lastUpdateUtc;
				setRoute(isNew ? "POST" : "PUT", "lans/" + this.lanConfig.lanId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				
				// Lan columns and extension columns share one adapter. networkId and lanId are
				// removed afterward, because the route already names the lan.
				lanConfig.getOrm().writeTo(adapter);
				LanExtBase extension = lanConfig.getExtend();
				if (extension != null)
				{
					extension.getOrm().writeTo(adapter);
				}

				params.mergeFrom(adapter.toParams());
				
				params.remove("networkId");
				params.remove("lanId");
				
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", lanConfig: " + lanConfig;
			}
		}

		public static class DeleteLan extends NetworkRequest
		{
			public UniId	lun2Id;

			public DeleteLan(GlobalNetwork network, UniId lanId)
			{
				super(network);
				this.lun2Id = lanId;
				setRoute("DELETE", "lans/" + lanId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", lanId: " + lun2Id;
			}
		}
	}

	public static class SceneRequest
	{
		public static class SaveScene extends NetworkRequest
		{
			public BatchRecord	scene;
			public long			createTime;

			/**
			 * Reads the scene and forces sceneId and a cloned network id. createTime stays 0 on
			 * this path.
			 */
			public SaveScene(GlobalNetwork network, UniId sceneId, JsonReader params)
			{
				super(network);

				scene = (BatchRecord) new BatchRecord(network.getNetworkId()).getOrm().readFrom(params);

				scene.sceneId = sceneId;
				scene.networkId = (UniId) network.getNetworkId().clone();

				setRoute("PUT", "scenes/" + scene.sceneId);
			}

			/**
			 * Records the current wall-clock millis as createTime. The body is still built only
			 * from the scene's ORM columns.
			 */
			public SaveScene(GlobalNetwork network, BatchRecord scene)
			{
				super(network);
				this.scene = scene;
				this.createTime = System.currentTimeMillis();
				setRoute("PUT", "scenes/" + this.scene.sceneId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				scene.getOrm().writeTo(adapter);
				params.mergeFrom(adapter.toParams());
				
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", scene: " + scene;
			}
		}

		public static class DeleteScene extends NetworkRequest
		{
			public UniId	sceneId;

			public DeleteScene(GlobalNetwork network, UniId sceneId)
			{
				super(network);
				this.sceneId = sceneId;
				setRoute("DELETE", "scenes/" + sceneId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", sceneId: " + sceneId;
			}
		}

		public static class SaveSceneItem extends NetworkRequest
		{
			public ChannelRecord	sceneItem;

			/**
			 * ChannelRecord is created with sceneId, and sceneId is assigned again after the ORM
			 * read. The ids from the arguments therefore win over any read from params.
			 */
			public SaveSceneItem(GlobalNetwork network, UniId sceneId, long itemId, boolean isNew, JsonReader params)
			{
				super(network);

				sceneItem = (ChannelRecord) new ChannelRecord(network.getNetworkId(), sceneId).getOrm().readFrom(params);

				sceneItem.sceneId = sceneId;
				sceneItem.itemId = itemId;
				sceneItem.networkId = (UniId) network.getNetworkId().clone();

				// Items are addressed under their scene, for example "scenes/S/items/12".
				setRoute(isNew ? "POST" : "PUT", "scenes/" + sceneItem.sceneId + "/items/" + sceneItem.itemId);
			}

			/**
			 * Package-private, so only code in this package can wrap an existing item.
			 */
			SaveSceneItem(GlobalNetwork network, ChannelRecord sceneItem, boolean isNew)
			{
				super(network);
				this.sceneItem = sceneItem;

				setRoute(isNew ? "POST" : "PUT", "scenes/" + this.sceneItem.sceneId + "/items/" + this.sceneItem.itemId);
			}

			@Override
			protected JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				sceneItem.getOrm().writeTo(adapter);
				params.mergeFrom(adapter.toParams());
				
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", item: " + sceneItem;
			}
		}

		public static class DeleteSceneItem extends NetworkRequest
		{
			public UniId	sceneId;
			/**
			 * Starts at -1, but the constructor always overwrites it with the given item id.
			 */
			public long		itemId	= -1;

			public DeleteSceneItem(GlobalNetwork network, UniId sceneId, long itemId)
			{
				super(network);
				this.sceneId = sceneId;
				this.itemId = itemId;
				setRoute("DELETE", "scenes/" + sceneId + "/items/" + itemId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", sceneId: " + sceneId + ", itemId: " + itemId;
			}
		}

		public static class SceneFields extends NetworkRequest
		{
			public UniId		sceneId;

			public JsonBuilder	fields;

			/**
			 * Merges the public fields builder, which must be assigned before the body is built
			 * because the constructor leaves it unset.
			 */
			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				params.mergeFrom(fields);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", sceneId: " + sceneId + ", fields: " + fields;
			}
			
			/**
			 * Passes no network and sets no route. sceneId, fields, method and uri all come from
			 * code in the package that fills them in.
			 */
			protected SceneFields()
			{
				super(null);
			}
		}
	}

	public static class TagRequest
	{
		public static class SaveTag extends NetworkRequest
		{
			public ConditionRecord	tag;
			public long 			createTime;

			/**
			 * The network id is assigned by reference here rather than cloned. createTime stays 0
			 * on this path.
			 */
			public SaveTag(GlobalNetwork network, UniId tagId, JsonReader params)
			{
				super(network);

				tag = (ConditionRecord) new ConditionRecord(network.getNetworkId()).getOrm().readFrom(params);

				tag.tagId = tagId;
				tag.networkId = network.getNetworkId();

				setRoute("PUT", "tags/" + tag.tagId);
			}

			/**
			 * Takes a built tag and stamps createTime with the current millis. The body itself
			 * comes only from the tag's ORM.
			 */
			public SaveTag(GlobalNetwork network, ConditionRecord tag)
			{
				super(network);
				this.tag = tag;
				this.createTime = System.currentTimeMillis();
				setRoute("PUT", "tags/" + this.tag.tagId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				tag.getOrm().writeTo(adapter);
				params.mergeFrom(adapter.toParams());
				
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", tag: " + tag;
			}
		}

		public static class DeleteTag extends NetworkRequest
		{
			public UniId	tagId;

			public DeleteTag(GlobalNetwork network, UniId tagId)
			{
				super(network);
				this.tagId = tagId;
				setRoute("DELETE", "tags/" + tagId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", tagId: " + tagId;
			}
		}

		public static class SaveTagTarget extends NetworkRequest
		{
			public TagItem	tagTarget;

			/**
			 * Links a target to a tag, with both ids forced from the arguments after the ORM read;
			 * the path is "tags/T/targets/X".
			 */
			public SaveTagTarget(GlobalNetwork network, UniId tagId, UniId targetId, boolean isNew, JsonReader params)
			{
				super(network);

				tagTarget = (TagItem) new TagItem(network.getNetworkId()).getOrm().readFrom(params);

				tagTarget.tagId = tagId;
				tagTarget.targetId = targetId;
				tagTarget.networkId = network.getNetworkId();

				setRoute(isNew ? "POST" : "PUT", "tags/" + tagTarget.tagId + "/targets/" + tagTarget.targetId);
			}

			/**
			 * Package-private counterpart that wraps an existing tag target as is.
			 */
			SaveTagTarget(GlobalNetwork network, TagItem tagTarget, boolean isNew)
			{
				super(network);
				this.tagTarget = tagTarget;
				setRoute(isNew ? "POST" : "PUT", "tags/" + this.tagTarget.tagId + "/targets/" + this.tagTarget.targetId);
			}

			@Override
			protected JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				tagTarget.getOrm().writeTo(adapter);
				params.mergeFrom(adapter.toParams());
				
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", item: " + tagTarget;
			}
		}

		public static class DeleteTagTarget extends NetworkRequest
		{
			public UniId	tagId;
			public UniId	targetId;

			public DeleteTagTarget(GlobalNetwork network, UniId tagId, UniId targetId)
			{
				super(network);
				this.tagId = tagId;
				this.targetId = targetId;
				setRoute("DELETE", "tags/" + tagId + "/targets/" + targetId);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", tagId: " + tagId + ", targetId: " + targetId;
			}
		}

		public static class TagFields extends NetworkRequest
		{ 	
			public UniId		tagId;

			public JsonBuilder	fields;

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				// Like SceneFields, this depends on fields being assigned by the creator, since
				// the protected constructor sets only a null network.
				params.mergeFrom(fields);
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", tagId: " + tagId + ", fields: " + fields;
			}
			
			protected TagFields()
			{
				super(null);
			}	
		}
	}

	public static class TimerRequest
	{
		public static class CreateTimer extends TimerRequestBase
		{
			public CreateTimer(GlobalNetwork network, HistoryQuery timer)
			{
				super(network, timer);
				// The timer's createUtc doubles as its id in the path, so POST and PUT for one
				// timer hit the same "onlineTimers/<createUtc>".
				setRoute("POST", "onlineTimers/" + timer.createUtc);
			}
		}

		public static class UpdateTimer extends TimerRequestBase
		{
			public UpdateTimer(GlobalNetwork network, HistoryQuery timer)
			{
				super(network, timer);
				setRoute("PUT", "onlineTimers/" + timer.createUtc);
			}
		}

		/**
		 * Shared body for create and update. The whole HistoryQuery is written through its ORM,
		 * and only the verb differs between the two subclasses.
		 */
		static abstract class TimerRequestBase extends NetworkRequest
		{
			public final HistoryQuery	timer;

			TimerRequestBase(GlobalNetwork network, HistoryQuery timer)
			{
				super(network);
				this.timer = timer;
			}

			@Override
			protected JsonBuilder applyParams(JsonBuilder params)
			{
				ParamsAdapter adapter = new ParamsAdapter();
				timer.getOrm().writeTo(adapter);
				params.mergeFrom(adapter.toParams());
				
				return params;
			}
		}

		public static class DeleteTimer extends NetworkRequest
		{
			public long	timerCreateUtc;

			/**
			 * Deletes by the same createUtc key that CreateTimer used in its path.
			 */
			public DeleteTimer(GlobalNetwork network, long timerCreateUtc)
			{
				super(network);
				this.timerCreateUtc = timerCreateUtc;
				setRoute("DELETE", "onlineTimers/" + this.timerCreateUtc);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", createUtc: " + timerCreateUtc;
			}
		}
	}

	public static class TriggerRequest
	{
		public static class CreateTrigger extends TriggerRequestBase
		{
			public CreateTrigger(GlobalNetwork network, ScheduleRecord trigger)
			{
				super(network, trigger);
				// As with timers, createUtc keys the trigger, and create and update differ only in
				// POST versus PUT.
				setRoute("POST", "onlineTriggers/" + trigger.createUtc);
			}
		}

		public static class UpdateTrigger extends TriggerRequestBase
		{
			public UpdateTrigger(GlobalNetwork network, ScheduleRecord trigger)
			{
				super(network, trigger);
				setRoute("PUT", "onlineTriggers/" + trigger.createUtc);
			}
		}

		static abstract class TriggerRequestBase extends NetworkRequest
		{
			public final ScheduleRecord			trigger;

			TriggerRequestBase(GlobalNetwork network, ScheduleRecord trigger)
			{
				super(network);
				this.trigger = trigger;
			}

			@Override
			protected JsonBuilder applyParams(JsonBuilder params)
			{
				// The trigger's ORM columns are merged first. Action and timing columns are then
				// removed when they carry no content.
				ParamsAdapter adapter = new ParamsAdapter();
				trigger.getOrm().writeTo(adapter);
				params.mergeFrom(adapter.toParams());

				// Actions equal to an empty trigger action are not sent
				String nullTriggerJson = new NullTrigger().toJson().toString().replaceAll(" ", "");
				Object lowerAction = params.get("lowAction");
				Object upperAction = params.get("upAction");
				Object timing = params.get("timing");

				// A missing action is left alone. A present action is dropped only when its
				// stripped text equals the empty-trigger text exactly.
				if (lowerAction != null && nullTriggerJson.equals(lowerAction.toString().replaceAll(" ", "")))
				{
					params.remove("lowAction");
				}
				if (upperAction != null && nullTriggerJson.equals(upperAction.toString().replaceAll(" ", "")))
				{
					params.remove("upAction");
				}
				// Only a String timing is checked, and it is removed when StringUtils.isBlank
				// accepts it. A timing of any other type is always kept.
				if (timing instanceof String)
				{
					if (StringUtils.isBlank((CharSequence) timing))
					{
						params.remove("timing");
					}
				}

				return params;
			}
		}

		public static class DeleteTrigger extends NetworkRequest
		{
			public long	triggerCreateUtc;

			/**
			 * Deletes the trigger keyed by createUtc, matching the path used by CreateTrigger and
			 * UpdateTrigger.
			 */
			public DeleteTrigger(GlobalNetwork network, long triggerCreateUtc)
			{
				super(network);
				this.triggerCreateUtc = triggerCreateUtc;
				setRoute("DELETE", "onlineTriggers/" + triggerCreateUtc);
			}

			@Override
			public JsonBuilder applyParams(JsonBuilder params)
			{
				return params;
			}

			@Override
			public String describe()
			{
				return super.describe() + ", createUtc: " + triggerCreateUtc;
			}
		}
	}
}
