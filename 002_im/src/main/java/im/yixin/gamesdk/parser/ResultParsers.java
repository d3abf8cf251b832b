/*
 * Factory for the ResponseParser instances used by the SDK's requests. The boolean, text, long and
 * JSON object parsers are built once in static fields, and the same instance is returned on each
 * call. Every other method builds a new anonymous BaseResultParser whose parseResult delegates to
 * a typed parse method, mostly a model's fromJson. One Gson instance serves gsonParser and the
 * module list parser.
 */
package im.yixin.gamesdk.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.yixin.common.util.ListUtil;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.authorization.model.AppAuthInfo;
import im.yixin.gamesdk.authorization.model.TokenInfo;
import im.yixin.gamesdk.config.GameConfig;
import im.yixin.gamesdk.net.ResultWrapper;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.model.InviteInfo;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.YXGamePackage;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.util.YXLog;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ResultParsers {
	
	/**
	 * Shared by gsonParser and moduleInfoListParser; one Gson instance can be reused across calls
	 * and threads.
	 */
	private static final Gson gson = new Gson();
	
	private static final BooleanResultParser booleanResultParser = new BooleanResultParser();
	
	private static final TextResultParser textParser = new TextResultParser();
	/**
	 * A separate instance built with the false flag; rawStringParser returns it, while
	 * stringParser returns the default-constructed one.
	 */
	private static final TextResultParser plainTextParser = new TextResultParser(false);
	
	private static final LongResultParser longResultParser = new LongResultParser();
	private static final JsonObjectResultParser jsonParser = new JsonObjectResultParser();
	
	/**
	 * Returns the same shared instance on every call, as do stringParser, rawStringParser,
	 * longParser and jsonObjectParser.
	 */
	public static ResponseParser<Boolean> booleanParser() {
		return booleanResultParser;
	};

	/**
	 * Unlike the shared parsers, this makes a new GsonResultParser on each call because each one
	 * is bound to its target class.
	 */
	public static <T> ResponseParser<ResultWrapper<T>> gsonParser(
			Class<T> clazz) {
		return new GsonResultParser<T>(gson, clazz);
	}

	public static ResponseParser<String> stringParser() {
		return textParser;
	}
	
	public static ResponseParser<String> rawStringParser() {
		return plainTextParser;
	}

	public static ResponseParser<Long> longParser() {
		return longResultParser;
	}

	public static ResponseParser<JSONObject> jsonObjectParser() {
		return jsonParser;
	}

	/**
	 * Parsing uses Double.valueOf, so text such as "abc", or null, throws. HttpRequest2 then calls
	 * errorResult and gets defaultValue. Example: doubleParser(0.0) on "abc" yields 0.0, and a
	 * request ending with a code other than 200 or 900 also reports 0.0.
	 */
	public static ResponseParser<Double> doubleParser(final double defaultValue) {
		return new BaseResultParser() {

			public Double defaultValue() {
				return defaultValue;
			};

			public Double parse(String str) {
				return Double.valueOf(str);
			}

			@Override
			public Object errorResult() {
				return defaultValue();
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			};
		};
	};

	/**
	 * Same as authResultParser, except the parsed token is stamped with the given OAuthSource
	 * before it is returned.
	 */
	public static ResponseParser<TokenInfo> authorizationModelParser(final OAuthSource source) {
		return new BaseResultParser() {
			
			public TokenInfo parse(String str) throws Exception {
				TokenInfo token = TokenInfo.fromJson(str);
				token.setSource(source);
				return token;
			}
			
			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}
	
	public static ResponseParser<TokenInfo> authResultParser() {
		return new BaseResultParser() {
			
			public TokenInfo parse(String str) throws Exception {
				return TokenInfo.fromJson(str);
			}
			
			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}
	
	public static ResponseParser<GameAccount> gameAccountParser() {
		return new BaseResultParser() {
			public GameAccount parse(String text) {
				// The raw response text is written to the log at error level before it is parsed.
				YXLog.e(ResultParsers.class, "GameAccount:" + text);
				return GameAccount.fromJson(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}

	public static ResponseParser<List<ModuleInfo>> moduleInfoListParser() {
		return new BaseResultParser() {
			public List<ModuleInfo> parse(String text) {
				// A TypeToken keeps ModuleInfo as the element type for Gson; a plain List.class
				// would give untyped maps.
				Type type = new TypeToken<List<ModuleInfo>>() {
				}.getType();
				List<ModuleInfo> list = gson.fromJson(text, type);
				// A null result, which Gson returns for empty input, or an empty list is returned
				// as is, unsorted.
				if (!ListUtil.isEmpty(list)) {
					Collections.sort(list, new Comparator<ModuleInfo>() {

						@Override
						public int compare(ModuleInfo lhs, ModuleInfo rhs) {
							// Sorts ascending by seq, so seqs 3, 1, 2 come out as 1, 2, 3;
							// Collections.sort is stable, so equal seqs keep their input order.
							return lhs.getSeq() - rhs.getSeq();
						}
					});
				}
				return list;
			}

			@Override
			public boolean handleResult() {
				return true;
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}

	public static ResponseParser<YXGamePackage> gamePackageParser() {
		return new BaseResultParser() {
			public YXGamePackage parse(String text) {
				return YXGamePackage.fromJson(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}

	public static ResponseParser<FloatMessage> floatMessageParser() {
		return new BaseResultParser() {
			public FloatMessage parse(String text) throws Exception {
				return FloatMessage.fromJson(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}

	public static ResponseParser<List<FloatMessage>> floatMessageListParser() {
		return new BaseResultParser() {
			public List<FloatMessage> parse(String text) throws Exception {
				return FloatMessage.fromJsonArray(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}

	public static ResponseParser<InviteInfo> inviteInfoParser() {
		return new BaseResultParser() {
			public InviteInfo parse(String text) throws Exception {
				return InviteInfo.fromJson(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}

	public static ResponseParser<CheckUrsAccountResult> checkUrsAccountParser() {
		return new BaseResultParser() {
			public CheckUrsAccountResult parse(String text) throws Exception {
				return CheckUrsAccountResult.fromJson(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}
	
	public static ResponseParser<GameConfig> responseModelParser() {
		return new BaseResultParser() {
			
			public GameConfig parse(String text) throws Exception {
				return GameConfig.fromJson(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}
	
	public static ResponseParser<List<DialogMessage>> dialogMessageListParser() {
		return new BaseResultParser() {
			public List<DialogMessage> parse(String text) throws Exception {
				return DialogMessage.fromJsonArray(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}

	public static ResponseParser<AppAuthInfo> authAccountParser() {
		return new BaseResultParser() {

			public AppAuthInfo parse(String text) throws Exception {
				return AppAuthInfo.fromJson(text);
			}

			@Override
			public Object parseResult(String data) throws Exception {
				return parse(data);
			}
		};
	}
}
