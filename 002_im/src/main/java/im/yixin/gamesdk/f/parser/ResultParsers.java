/*
 * Hands out a ResultParser for each response type the SDK requests. Parsers with no settings
 * (boolean, string, raw string, long, JSON object) are single shared instances held in static
 * fields. Every other factory call builds a new anonymous BaseResultParser whose parseResult
 * delegates to a named helper, usually a model class's fromJson or fromJsonArray. Factories that
 * take an argument capture it in the returned parser: a default value, an OAuth source or an
 * include-default flag. One shared Gson instance backs both gsonParser and the module list parser.
 */
package im.yixin.gamesdk.f.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import im.yixin.common.util.ListUtil;
import im.yixin.gamesdk.authorization.model.ChannelAppInfo;
import im.yixin.gamesdk.authorization.model.CheckUrsAccountResult;
import im.yixin.gamesdk.authorization.model.TokenEntry;
import im.yixin.gamesdk.authorization.source.OAuthSource;
import im.yixin.gamesdk.config.SdkConfig;
import im.yixin.gamesdk.floater.model.DialogMessage;
import im.yixin.gamesdk.floater.model.FloatMessage;
import im.yixin.gamesdk.floater.model.InviteInfo;
import im.yixin.gamesdk.floater.model.ModuleInfo;
import im.yixin.gamesdk.meta.BoardAccount;
import im.yixin.gamesdk.meta.GameAccount;
import im.yixin.gamesdk.meta.InnerGameAccount;
import im.yixin.gamesdk.meta.YXGamePackage;
import im.yixin.gamesdk.network.ResultHolder;
import im.yixin.util.YXLog;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class ResultParsers {
    /**
     * Gson instances are thread-safe, so one static instance is shared by every parser built here.
     */
    private static final Gson gson = new Gson();
    private static final BooleanParser booleanParser = new BooleanParser();
    private static final StringParser stringParser = new StringParser();
    /**
     * Differs from stringParser only by the false constructor argument.
     */
    private static final StringParser rawStringParser = new StringParser(false);
    private static final LongParser longParser = new LongParser();
    private static final JsonObjectParser jsonObjectParser = new JsonObjectParser();

    /**
     * Returns the shared instance, so every caller gets the same object; the string, long and JSON
     * object getters below work the same way.
     */
    public static ResultParser<Boolean> booleanParser() {
        return booleanParser;
    }

    /**
     * A new parser is built per call because each captures its own default. For example,
     * doubleParser(0.5) given "abc" throws from Double.valueOf, ApiRequestTask falls back to
     * errorResult, and the caller receives 0.5.
     */
    public static ResultParser<Double> doubleParser(final double value) {
        return new BaseResultParser<Double>() {


            @Override
            public Double parseResult(String json) throws Exception {
                return parseDouble(json);
            }

            public Double parseDouble(String json) {
                // Double.valueOf accepts text such as "3.5" or "1e3"; null throws
                // NullPointerException and other text throws NumberFormatException.
                return Double.valueOf(json);
            }

            @Override
            public Double errorResult() {
                return errorValue();
            }

            public Double errorValue() {
                return value;
            }
        };
    }

    /**
     * Every token entry this parser returns carries the captured OAuth source.
     */
    public static ResultParser<TokenEntry> authorizationParser(final OAuthSource source) {
        return new BaseResultParser<TokenEntry>() {
            @Override
            public TokenEntry parseResult(String json) throws Exception {
                return parseAuthorization(json);
            }

            public TokenEntry parseAuthorization(String json) throws Exception {
                TokenEntry entry = TokenEntry.fromJson(json);
                entry.setSource(source);
                return entry;
            }
        };
    }

    /**
     * Returns a new GsonParser on each call, bound to the given class and the shared Gson.
     */
    public static <T> ResultParser<ResultHolder<T>> gsonParser(Class<T> clazz) {
        return new GsonParser<T>(gson, clazz);
    }

    /**
     * includeDefault is captured and forwarded to GameAccount.fromJsonArray on every parse.
     */
    public static ResultParser<List<GameAccount>> gameAccountListParser(final boolean includeDefault) {
        return new BaseResultParser<List<GameAccount>>() {
            public List<GameAccount> parseGameAccounts(String json) {
                return GameAccount.fromJsonArray(includeDefault, json);
            }

            @Override
            public List<GameAccount> parseResult(String json) throws Exception {
                return parseGameAccounts(json);
            }
        };
    }

    public static ResultParser<String> stringParser() {
        return stringParser;
    }

    public static ResultParser<String> rawStringParser() {
        return rawStringParser;
    }

    public static ResultParser<Long> longParser() {
        return longParser;
    }

    public static ResultParser<JSONObject> jsonObjectParser() {
        return jsonObjectParser;
    }

    /**
     * Same as authorizationParser except that no source is set on the entry.
     */
    public static ResultParser<TokenEntry> authorizationInfoParser() {
        return new BaseResultParser<TokenEntry>() {

            @Override
            public TokenEntry parseResult(String json) throws Exception {
                return parseTokenEntry(json);
            }

            public TokenEntry parseTokenEntry(String json) throws Exception {
                return TokenEntry.fromJson(json);
            }
        };
    }

    /**
     * Declared as a GameAccount parser but built by InnerGameAccount.fromJson, which compiles
     * because InnerGameAccount is assignable to GameAccount.
     */
    public static ResultParser<GameAccount> innerGameAccountParser() {
        return new BaseResultParser<GameAccount>() {

            @Override
            public GameAccount parseResult(String json) throws Exception {
                return parseInnerGameAccount(json);
            }

            public InnerGameAccount parseInnerGameAccount(String json) {
                // The raw response text goes to the error log on each parse.
                YXLog.e(ResultParsers.class, "innerGameAccount:" + json);
                return InnerGameAccount.fromJson(json);
            }

        };
    }

    public static ResultParser<List<BoardAccount>> boardAccountListParser() {
        return new BaseResultParser<List<BoardAccount>>() {

            @Override
            public List<BoardAccount> parseResult(String json) throws Exception {
                return parseBoardAccounts(json);
            }

            public List<BoardAccount> parseBoardAccounts(String json) {
                return BoardAccount.fromJsonArray(json);
            }
        };
    }

    public static ResultParser<List<ModuleInfo>> moduleInfoListParser() {
        return new BaseResultParser<List<ModuleInfo>>() {

            @Override
            public List<ModuleInfo> parseResult(String json) throws Exception {
                return parseModuleInfos(json);
            }

            // Returning true makes ApiRequestTask pass the whole response body here when no result
            // key is set, instead of extracting the envelope's result field first.
            @Override
            public boolean handleResult() {
                return true;
            }

            // Parses the module list and orders it by seq
            public List<ModuleInfo> parseModuleInfos(String json) {
                // An anonymous TypeToken subclass keeps the List<ModuleInfo> element type at
                // runtime, which a plain List.class would lose.
                Type type = new TypeToken<List<ModuleInfo>>() {
                }.getType();
                // Gson.fromJson gives null for a null or empty string. Only a list that ListUtil
                // reports as non-empty is sorted; anything else is returned as is.
                List<ModuleInfo> list = gson.fromJson(json, type);
                if (!ListUtil.isEmpty(list)) {
                    // Collections.sort is stable, so modules with equal seq keep their server
                    // order. For example, seq values 3, 1, 2 come out as 1, 2, 3.
                    Collections.sort(list, new Comparator<ModuleInfo>() {
                        @Override
                        public int compare(ModuleInfo info, ModuleInfo target) {
                            return info.getSeq() - target.getSeq();
                        }
                    });
                }
                return list;
            }

        };
    }

    public static ResultParser<YXGamePackage> gamePackageParser() {
        return new BaseResultParser<YXGamePackage>() {
            @Override
            public YXGamePackage parseResult(String json) throws Exception {
                return parseGamePackage(json);
            }

            public YXGamePackage parseGamePackage(String content) {
                return YXGamePackage.fromJson(content);
            }

        };
    }

    /**
     * Parses one float message through FloatMessage.fromJson; floatMessageListParser below uses
     * fromJsonArray for an array of them.
     */
    public static ResultParser<FloatMessage> floatMessageParser() {
        return new BaseResultParser<FloatMessage>() {

            @Override
            public FloatMessage parseResult(String json) throws Exception {
                return parseFloatMessage(json);
            }

            public FloatMessage parseFloatMessage(String content) throws Exception {
                return FloatMessage.fromJson(content);

            }

        };
    }

    public static ResultParser<List<FloatMessage>> floatMessageListParser() {
        return new BaseResultParser<List<FloatMessage>>() {

            @Override
            public List<FloatMessage> parseResult(String json) throws Exception {
                return parseFloatMessages(json);
            }

            public List<FloatMessage> parseFloatMessages(String content) throws Exception {
                return FloatMessage.fromJsonArray(content);
            }

        };
    }

    public static ResultParser<InviteInfo> inviteInfoParser() {
        return new BaseResultParser<InviteInfo>() {

            @Override
            public InviteInfo parseResult(String json) throws Exception {
                return parseInviteInfo(json);
            }

            public InviteInfo parseInviteInfo(String content) throws Exception {
                return InviteInfo.fromJson(content);
            }

        };
    }

    public static ResultParser<CheckUrsAccountResult> checkUrsAccountParser() {
        return new BaseResultParser<CheckUrsAccountResult>() {

            @Override
            public CheckUrsAccountResult parseResult(String json) throws Exception {
                return parseCheckUrsAccount(json);
            }

            public CheckUrsAccountResult parseCheckUrsAccount(String content) throws Exception {
                return CheckUrsAccountResult.fromJson(content);
            }

        };
    }

    /**
     * Builds the SDK config through SdkConfig.parse rather than a fromJson method.
     */
    public static ResultParser<SdkConfig> gamesdkModelParser() {
        return new BaseResultParser<SdkConfig>() {

            @Override
            public SdkConfig parseResult(String json) throws Exception {
                return parseSdkConfig(json);
            }

            public SdkConfig parseSdkConfig(String content) throws Exception {
                return SdkConfig.parse(content);
            }

        };
    }

    public static ResultParser<List<DialogMessage>> dialogMessageListParser() {
        return new BaseResultParser<List<DialogMessage>>() {

            @Override
            public List<DialogMessage> parseResult(String json) throws Exception {
                return parseDialogMessages(json);
            }

            public List<DialogMessage> parseDialogMessages(String json) throws Exception {
                return DialogMessage.fromJsonArray(json);
            }
        };
    }

    /**
     * Despite its name, this parser yields a ChannelAppInfo built by ChannelAppInfo.fromJson.
     */
    public static ResultParser<ChannelAppInfo> authResultParser() {
        return new BaseResultParser<ChannelAppInfo>() {

            @Override
            public ChannelAppInfo parseResult(String json) throws Exception {
                return parseChannelAppInfo(json);
            }

            public ChannelAppInfo parseChannelAppInfo(String content) throws Exception {
                return ChannelAppInfo.fromJson(content);
            }

        };
    }

}
