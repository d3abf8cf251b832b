/*
 * Runs a JSON-RPC 2.0 channel between a WebView page and native code. onPageProgress injects the
 * script built by buildBridgeScript once a load reaches 100 and starts it with jsonRPC.ready().
 * The script queues page calls and sends them one at a time through prompt, as DISPATCH_PREFIX
 * followed by base64 of the UTF-8-encoded request. handleUrl recognises that prefix, and
 * dispatchRequest decodes it, posts an RpcCall to the attached Handler and then releases the
 * script's next queued call through invokeFinish. Results go back through sendResponse or
 * sendArrayResponse and are matched to page callbacks by id; the remaining public methods run
 * named script functions through evaluateScript.
 */
package im.yixin.common.web;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import im.yixin.common.util.Base64Codec;
import im.yixin.common.util.JsonUtil;

/**
 * Bridge that connects native and Js code. Data is wrapped in JSON-RPC format.
 * Pages call the YixinJSBridge interface to invoke native methods.
 */
public class WebViewJsBridge {
    /**
     * Both sides must agree on this prefix: the script passes it literally to prompt, handleUrl
     * tests for it, and dispatchRequest strips exactly its length before base64 decoding.
     */
    public static final String DISPATCH_PREFIX = "yixinjsbridge://dispatch/";
    private static final String JS_RPC_SCRIPT_NAME = "WebViewJsonRPC.js";
    /**
     * Set by attach and cleared by detach; while null, evaluateScript does nothing, so no script,
     * response or event reaches the page.
     */
    private WebView webView;
    /**
     * Built on the first injection and reused for every later page load on this bridge.
     */
    private String bridgeScript;
    /**
     * True once the script has been injected for the current load; onPageProgress clears it on any
     * progress other than 100, so the next load injects again.
     */
    private boolean bridgeInjected;

    /**
     * Receives each decoded request as an RpcCall in a message with what 0; while null, requests
     * are dropped, but the script is still told to send its next call.
     */
    private Handler handler;

    /**
     * Instances come only from newInstance and start detached until attach is called.
     */
    private WebViewJsBridge() {

    }

    /**
     * Creates a bridge instance.
     */
    public static WebViewJsBridge newInstance() {
        return new WebViewJsBridge();
    }

    /**
     * Builds the page-side bridge as one self-invoking script. It returns at once if
     * window.YixinJSBridge already exists, so injecting again into the same document keeps that
     * document's queue and callbacks. It publishes window.jsonRPC and window.YixinJSBridge: invoke
     * maps to jsonRPC.call, which numbers each request from a running counter and stores its
     * success and error callbacks under that id; call maps to jsonRPC.notify, which sends no id,
     * so nothing is stored. on, off and emit map to the nativeEvent helpers, where on registers
     * only the first listener per event type.
     */
    private static String buildBridgeScript(Context context) {
        // Requests pass through CommandQueue, a two-stack FIFO: enqueue pushes onto backQueue, and
        // dequeue, once queue is empty, reverses backQueue into queue and pops, so calls A, B, C
        // leave as A, B, C. nativeReady gates sending: _nativeExec clears it before each prompt,
        // and only invokeFinish (run by native after each dispatch) or the NativeReady handler
        // sets it again, so at most one request is in flight. onMessage accepts only objects whose
        // jsonrpc is "2.0", then calls and deletes the callback stored for that id.
        return "(function() {\n" +
                "    if(window.YixinJSBridge) {\n" +
                "        return;\n" +
                "    }\n" +
                "    if(typeof YixinEvent === 'undefined') {\n" +
                "\n" +
                "        YixinEvent = function(type, detail) {\n" +
                "            var ev = document.createEvent('Event');\n" +
                "            ev.initEvent(type, true, true, detail);\n" +
                "            ev.detail = detail\n" +
                "            return ev;\n" +
                "        }\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    var jsonRPCData = 'rpcdata';\n" +
                "    var jsonRPCCall = 'rpccall';\n" +
                "    var CustomProtocolScheme = 'jsonrpc';\n" +
                "    var jsonRPCTag = 'jsonrpc';\n" +
                "    var jsonRPCResultTag = 'result';\n" +
                "    var jsonRPCErrorTag = 'error';\n" +
                "    var jsonRPCIdTag = 'id';\n" +
                "    var jsonRPCVer = '2.0';\n" +
                "\n" +
                "    var _current_id = 0;\n" +
                "\n" +
                "    var _callbacks = {};\n" +
                "\n" +
                "    var jsonRPC = {};\n" +
                "\n" +
                "    var nativeReady = false;\n" +
                "    var base64encodechars = \"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/\";\n" +
                "\n" +
                "    function base64encode(str) {\n" +
                "        if (str === undefined) {\n" +
                "            return str;\n" +
                "        }\n" +
                "\n" +
                "        var out, i, len;\n" +
                "        var c1, c2, c3;\n" +
                "        len = str.length;\n" +
                "        i = 0;\n" +
                "        out = \"\";\n" +
                "        while (i < len) {\n" +
                "            c1 = str.charCodeAt(i++) & 0xff;\n" +
                "            if (i == len) {\n" +
                "                out += base64encodechars.charAt(c1 >> 2);\n" +
                "                out += base64encodechars.charAt((c1 & 0x3) << 4);\n" +
                "                out += \"==\";\n" +
                "                break;\n" +
                "            }\n" +
                "            c2 = str.charCodeAt(i++);\n" +
                "            if (i == len) {\n" +
                "                out += base64encodechars.charAt(c1 >> 2);\n" +
                "                out += base64encodechars.charAt(((c1 & 0x3) << 4) | ((c2 & 0xf0) >> 4));\n" +
                "                out += base64encodechars.charAt((c2 & 0xf) << 2);\n" +
                "                out += \"=\";\n" +
                "                break;\n" +
                "            }\n" +
                "            c3 = str.charCodeAt(i++);\n" +
                "            out += base64encodechars.charAt(c1 >> 2);\n" +
                "            out += base64encodechars.charAt(((c1 & 0x3) << 4) | ((c2 & 0xf0) >> 4));\n" +
                "            out += base64encodechars.charAt(((c2 & 0xf) << 2) | ((c3 & 0xc0) >> 6));\n" +
                "            out += base64encodechars.charAt(c3 & 0x3f);\n" +
                "        }\n" +
                "        return out;\n" +
                "    }\n" +
                "\n" +
                "    var UTF8 = {\n" +
                "\n" +
                "        // public method for url encoding\n" +
                "        encode: function(string) {\n" +
                "            string = string.replace(/\\r\\n/g, \"\\n\");\n" +
                "            var utftext = \"\";\n" +
                "\n" +
                "            for (var n = 0; n < string.length; n++) {\n" +
                "\n" +
                "                var c = string.charCodeAt(n);\n" +
                "\n" +
                "                if (c < 128) {\n" +
                "                    utftext += String.fromCharCode(c);\n" +
                "                } else if ((c > 127) && (c < 2048)) {\n" +
                "                    utftext += String.fromCharCode((c >> 6) | 192);\n" +
                "                    utftext += String.fromCharCode((c & 63) | 128);\n" +
                "                } else {\n" +
                "                    utftext += String.fromCharCode((c >> 12) | 224);\n" +
                "                    utftext += String.fromCharCode(((c >> 6) & 63) | 128);\n" +
                "                    utftext += String.fromCharCode((c & 63) | 128);\n" +
                "                }\n" +
                "\n" +
                "            }\n" +
                "\n" +
                "            return utftext;\n" +
                "        },\n" +
                "\n" +
                "        // public method for url decoding\n" +
                "        decode: function(utftext) {\n" +
                "            var string = \"\";\n" +
                "            var i = 0;\n" +
                "            var c = c1 = c2 = 0;\n" +
                "\n" +
                "            while (i < utftext.length) {\n" +
                "\n" +
                "                c = utftext.charCodeAt(i);\n" +
                "\n" +
                "                if (c < 128) {\n" +
                "                    string += String.fromCharCode(c);\n" +
                "                    i++;\n" +
                "                } else if ((c > 191) && (c < 224)) {\n" +
                "                    c2 = utftext.charCodeAt(i + 1);\n" +
                "                    string += String.fromCharCode(((c & 31) << 6) | (c2 & 63));\n" +
                "                    i += 2;\n" +
                "                } else {\n" +
                "                    c2 = utftext.charCodeAt(i + 1);\n" +
                "                    c3 = utftext.charCodeAt(i + 2);\n" +
                "                    string += String.fromCharCode(((c & 15) << 12) | ((c2 & 63) << 6) | (c3 & 63));\n" +
                "                    i += 3;\n" +
                "                }\n" +
                "\n" +
                "            }\n" +
                "\n" +
                "            return string;\n" +
                "        }\n" +
                "\n" +
                "    };\n" +
                "\n" +
                "\n" +
                "    function CommandQueue() {\n" +
                "        this.backQueue = [];\n" +
                "        this.queue = [];\n" +
                "    };\n" +
                "\n" +
                "    CommandQueue.prototype.dequeue = function() {\n" +
                "        if(this.queue.length <=0 && this.backQueue.length > 0) {\n" +
                "            this.queue = this.backQueue.reverse();\n" +
                "            this.backQueue = [];\n" +
                "        }\n" +
                "        return   this.queue.pop();\n" +
                "    }\n" +
                "\n" +
                "    CommandQueue.prototype.enqueue = function(item) {\n" +
                "        this.backQueue.push(item);\n" +
                "    }\n" +
                "\n" +
                "    Object.defineProperty(CommandQueue.prototype, 'length',\n" +
                "        {get: function() {return this.queue.length + this.backQueue.length; }});\n" +
                "\n" +
                "\n" +
                "    var commandQueue = new CommandQueue();\n" +
                "    function filterObj(obj){\n" +
                "        for(var i in obj){\n" +
                "            if (obj.hasOwnProperty(i))\n" +
                "            {\n" +
                "                if(typeof obj[i] == 'string'){\n" +
                "                    obj[i] = obj[i].replace(/[\\uD800-\\uDBFF][\\uDC00-\\uDFFF]/g, '');\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        return obj\n" +
                "    }\n" +
                "\n" +
                "    function _nativeExec(){\n" +
                "        var command = commandQueue.dequeue();\n" +
                "        if(command) {\n" +
                "            nativeReady = false;\n" +
                "            var jsoncommand = JSON.stringify(command);\n" +
				"\t\t\tvar _temp = prompt('yixinjsbridge://dispatch/' + base64encode(UTF8.encode(jsoncommand)),'');\n" +
                "            return true;\n" +
                "        } else {\n" +
                "            return false;\n" +
                "        }\n" +
                "\n" +
                "    }\n" +
                "\n" +
                "    function _createReadyIframe(doc) {\n" +
                "        // _setResultIframe 的初始化\n" +
                "        _setResultIframe = doc.createElement('iframe');\n" +
                "        _setResultIframe.id = '__YixinJSBridgeIframe_SetResult';\n" +
                "        _setResultIframe.style.display = 'none';\n" +
                "        doc.documentElement.appendChild(_setResultIframe);\n" +
                "        return _setResultIframe;\n" +
                "    }\n" +
                "\n" +
                "    function doCall(request, success_cb, error_cb) {\n" +
                "\n" +
                "        if (jsonRPCIdTag in request && typeof success_cb !== 'undefined') {\n" +
                "            _callbacks[request.id] = { success_cb: success_cb, error_cb: error_cb };\n" +
                "        }\n" +
                "        commandQueue.enqueue(request);\n" +
                "        if(nativeReady) {\n" +
                "            _nativeExec();\n" +
                "        }\n" +
                "\n" +
                "    }\n" +
                "\n" +
                "    function doClose() {\n" +
                "        delete window.jsbridge;\n" +
                "    }\n" +
                "\n" +
                "    //jsonRPC.onInit = function() {\n" +
                "    //    iframe =  document.createElement('iframe');\n" +
                "    //    iframe.style.display = 'none';\n" +
                "    //    document.documentElement.appendChild(iframe);\n" +
                "\n" +
                "    //}\n" +
                "\n" +
                "    jsonRPC.call = function(method, params, success_cb, error_cb) {\n" +
                "\n" +
                "        var request = {\n" +
                "            jsonrpc : jsonRPCVer,\n" +
                "            method  : method,\n" +
                "            params  : params,\n" +
                "            id      : _current_id++\n" +
                "        };\n" +
                "        doCall(request, success_cb, error_cb);\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.notify = function(method, params) {\n" +
                "        var request = {\n" +
                "            jsonrpc : jsonRPCVer,\n" +
                "            method  : method,\n" +
                "            params  : params,\n" +
                "        };\n" +
                "        doCall(request, null, null);\n" +
                "    };\n" +
                "\n" +
                "    jsonRPC.close = function() {\n" +
                "        doClose();\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.onMessage = function(message) {\n" +
                "        var response = message;\n" +
                "\n" +
                "        if(typeof response === 'object'\n" +
                "            && jsonRPCTag in response\n" +
                "            && response.jsonrpc === jsonRPCVer) {\n" +
                "            if(jsonRPCResultTag in response && _callbacks[response.id]) {\n" +
                "                var success_cb = _callbacks[response.id].success_cb;\n" +
                "                delete _callbacks[response.id];\n" +
                "                success_cb(response.result);\n" +
                "                return;\n" +
                "            } else if(jsonRPCErrorTag in response && _callbacks[response.id]) {\n" +
                "\n" +
                "                var error_cb = _callbacks[response.id].error_cb;\n" +
                "                delete _callbacks[response.id];\n" +
                "                error_cb(response.error);\n" +
                "                return;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.ready = function() {\n" +
                "\n" +
                "        jsonRPC.nativeEvent.on('NativeReady', function(e) {\n" +
                "            nativeReady = false;\n" +
                "            if(!_nativeExec()) {\n" +
                "                nativeReady = true;\n" +
                "            }\n" +
                "        });\n" +
                "        jsonRPC.nativeEvent.Trigger('NativeReady');\n" +
                "        jsonRPC.nativeEvent.Trigger('YixinJSBridgeReady');\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.invokeFinish = function() {\n" +
                "        nativeReady = true;\n" +
                "        _nativeExec();\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.echo = function(message) {\n" +
                "        alert(message);\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.nativeEvent = {};\n" +
                "\n" +
                "    jsonRPC.nativeEvent.Trigger = function(type, detail) {\n" +
                "        var ev = YixinEvent(type,detail);\n" +
                "        document.dispatchEvent(ev);\n" +
                "    }\n" +
				"\t\n" +
				"\tjsonRPC.nativeEvent.Trigger2 = function(type, detail) {\n" +
				"\t\tvar has = jsonRPC.nativeEvent.has(type);\n" +
				"        var ev =  YixinEvent(type,detail);\n" +
				"        document.dispatchEvent(ev);\n" +
				"\n" +
				"\t\tif (!has) {\n" +
				"\t\t    var param = {\n" +
				"\t\t\t\ttype : type,\n" +
				"\t\t\t\tdetail : detail\n" +
				"\t\t\t};\n" +
				"\n" +
				"\t\t\tjsonRPC.notify(\"trigger\", JSON.stringify(param));\n" +
				"\t\t}\n" +
				"    }\n" +
				"\n" +
				"    //\n" +
				"    jsonRPC.nativeEvent.Trigger3 = function(type){\n" +
				"        var monitor = jsonRPC.nativeEvent.has(type);\n" +
				"\n" +
				"        var param = {\n" +
				"            type : type,\n" +
				"            monitor : monitor\n" +
				"        };\n" +
				"        jsonRPC.notify(\"monitor\", JSON.stringify(param));\n" +
				"    }\n" +
				"\n" +
                "    var nativeEvent = {};\n" +
                "    var nativeListeners = {};\n" +
                "\n" +
                "    jsonRPC.nativeEvent.on = function(type, cb) {\n" +
                "\n" +
                "        if(!nativeEvent[type]) {// avoid repeat add\n" +
                "            document.addEventListener(type, cb, false);\n" +
                "            nativeEvent[type] = 1;\n" +
                "            nativeListeners[type] = cb;\n" +
                "        }\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.nativeEvent.once = function(type, cb) {\n" +
                "        document.addEventListener(type, function onceHandler(e) {\n" +
                "            cb(e);\n" +
                "            document.removeEventListener(type, onceHandler, false);\n" +
                "        }, false);\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.nativeEvent.off = function(type) {\n" +
                "        document.removeEventListener(type, nativeListeners[type], false);\n" +
                "        delete nativeListeners[type];\n" +
                "        delete nativeEvent[type];\n" +
                "    }\n" +
                "\n" +
                "    jsonRPC.nativeEvent.offAll = function() {\n" +
                "        for(var key in nativeEvent) {\n" +
                "            jsonRPC.nativeEvent.off(key);\n" +
                "        }\n" +
                "        nativeEvent = {};\n" +
                "    }\n" +
				"\t\n" +
				"\tjsonRPC.nativeEvent.has = function(type) {\n" +
            	"        return nativeEvent[type] === 1;\n" +
            	"    };\n" +
				"\n" +
				"    jsonRPC.getWebInfo = function(target) {\n" +
				"\t\tif (window.shareData) {\n" +
				"\t\t\tparam = {\n" +
                "\t\t\t\ttarget : target,\n" +
                "\t\t\t\tdata : JSON.stringify(window.shareData),\n" +
				"\t\t\t};\n" +
				"\t\t\n" +
				"\t\t    jsonRPC.notify('getWebInfo', JSON.stringify(param));\n" +
				"\t\t} else {\n" +
				"\t\t\tjsonRPC.parseWebInfo(target)\n" +
				"\t\t}\n" +
				"    }\n" +
				"\t\n" +
				"\tjsonRPC.parseWebInfo = function(target) {\n" +
                "        var imgurl;\n" +
                "        var imagen;\n" +
                "        \n" +
                "        if(imagen = document.querySelector('meta[name=yixin-share-image]')){\n" +
                "            imgurl =  imagen.getAttribute('content');\n" +
                "        } else{\n" +
                "            imgurl =  (function(){\n" +
                "                function IsImageOk(img){\n" +
                "                    if (!img.complete) {\n" +
                "                        return false;\n" +
                "                    }\n" +
                "                    if (typeof img.naturalWidth != 'undefined' && img.naturalWidth < 20){\n" +
                "                        return false;\n" +
                "                    }\n" +
                "                    return true;\n" +
                "                };\n" +
                "                var imgs = Array.prototype.slice.call(document.images, 0);\n" +
                "                var findImg;\n" +
                "                imgs.forEach(function(img){\n" +
                "                    if ((!findImg || findImg.width * findImg.height < img.width * img.height) && img.width > 20 && img.height > 20 && IsImageOk(img)) {\n" +
                "                        findImg = img;\n" +
                "                    }\n" +
                "                });\n" +
                "                if (findImg==undefined) {\n" +
                "                    return \"\";\n" +
                "                }else{\n" +
                "                    return findImg.src;\n" +
                "                }\n" +
                "            })();\n" +
                "        }\n" +
                "        var desc = (function(){\n" +
                "            var descn;\n" +
                "            if(descn = document.querySelector('meta[name=yixin-share-desc]')){\n" +
                "                return descn.getAttribute('content');\n" +
                "            }else{\n" +
                "                return document.body.innerText.substr(0, 100)\n" +
                "            }\n" +
                "        })();\n" +
				"\t\t\n" +
				"\t\tvar data = {\n" +
                "            img_url : imgurl,\n" +
                "            desc  : desc\n" +
				"\t\t};\n" +
				"\t\t\n" +
				"\t\tparam = {\n" +
                "            target : target,\n" +
                "            data : JSON.stringify(data),\n" +
				"\t\t};\n" +
                "\n" +
                "        jsonRPC.notify('parseWebInfo', JSON.stringify(param));\n" +
                "    }\n" +
				"\t\n" +
				"\tjsonRPC.parseWebInfoEx = function(target) {\n" +
				"\t\tvar data = {\n" +
                "\t\t    img_url : jsonRPC.getWebImg(),\n" +
				"\t\t\tdesc  : jsonRPC.getWebDesc(),\n" +
                " \t\t\thtml : document.documentElement.outerHTML,\n" +
				"\t\t};\n" +
				"\t\t\n" +
				"\t\tparam = {\n" +
                "            target : target,\n" +
                "            data : JSON.stringify(data),\n" +
				"\t\t};\n" +
                "\n" +
                "        jsonRPC.notify('parseWebInfoEx', JSON.stringify(param));\n" +
                "    }\n" +
				"\t\n" +
				"\tjsonRPC.getWebImg = function() {\n" +
                "        var imgurl;\n" +
                "        var imagen;\n" +
                "        \n" +
                "        if(imagen = document.querySelector('meta[name=yixin-share-image]')){\n" +
                "            imgurl =  imagen.getAttribute('content');\n" +
                "        } else{\n" +
                "            imgurl =  (function(){\n" +
                "                function IsImageOk(img){\n" +
                "                    if (!img.complete) {\n" +
                "                        return false;\n" +
                "                    }\n" +
                "                    if (typeof img.naturalWidth != 'undefined' && img.naturalWidth < 20){\n" +
                "                        return false;\n" +
                "                    }\n" +
                "                    return true;\n" +
                "                };\n" +
                "                var imgs = Array.prototype.slice.call(document.images, 0);\n" +
                "                var findImg;\n" +
                "                imgs.forEach(function(img){\n" +
                "                    if ((!findImg || findImg.width * findImg.height < img.width * img.height) && img.width > 20 && img.height > 20 && IsImageOk(img)) {\n" +
                "                        findImg = img;\n" +
                "                    }\n" +
                "                });\n" +
                "                if (findImg==undefined) {\n" +
                "                    return \"\";\n" +
                "                }else{\n" +
                "                    return findImg.src;\n" +
                "                }\n" +
                "            })();\n" +
                "        }\n" +
				"\n" +
				"\t\treturn imgurl;\n" +
                "    }\n" +
				"\t\n" +
				"\tjsonRPC.getWebDesc = function() {\n" +
				"\t\tvar descn;\n" +
                "        if(descn = document.querySelector('meta[name=yixin-share-desc]')){\n" +
				"\t\t\treturn descn.getAttribute('content');\n" +
                "        }else{\n" +
				"\t\t\treturn document.body.innerText.substr(0, 100);\n" +
                "        }\n" +
                "    }\n" +
				"\t\n" +
                "\tvar doc = document;\n" +
                "     //   _createReadyIframe(doc)\n" +
				"\t\n" +
				"\twindow.YixinJSBridge = {};\n" +
                "    //历史版本兼容,需保留jsonrpc使用\n" +
                "    window.jsonRPC = jsonRPC;\n" +
                "    window.YixinJSBridge.invoke = jsonRPC.call;\n" +
                "    window.YixinJSBridge.call = jsonRPC.notify;\n" +
				"\twindow.YixinJSBridge.on = jsonRPC.nativeEvent.on;\n" +
                "    window.YixinJSBridge.off = jsonRPC.nativeEvent.off;\n" +
                "    window.YixinJSBridge.emit = jsonRPC.nativeEvent.Trigger;\n" +
                "})();";
    }



    /**
     * Wraps the call in a pooled Message so the Handler's thread, not the caller's, performs the
     * work; without a Handler the message is obtained but never sent.
     */
    private void postRequest(int id, String action, String args) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = new RpcCall(id, action, args);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }


    private void dispatchRequest(String urlParam) {
        // The caller must already have checked the prefix; handleUrl is the only caller and does
        // so.
        String base64EncodeDataStr = urlParam.substring(DISPATCH_PREFIX.length());
        // The payload is base64 of the script's UTF8.encode output, which turns each UTF-16 unit
        // into one to three byte-valued chars; for example é (233) becomes 195 then 169, and the
        // single char M (77) encodes to TQ==. new String rebuilds the text using the platform
        // default charset, which is UTF-8 on Android.
        String jsonRequest = new String(Base64Codec.decode(base64EncodeDataStr));

        try {
            JSONObject request = new JSONObject(jsonRequest);
            // A missing or null field becomes an empty string rather than an error; getString
            // yields params as text whether the page sent a string or an object.
            String action = JsonUtil.hasNonNullValue(request, "method") ? request.getString("method") : "";
            String args = JsonUtil.hasNonNullValue(request, "params") ? request.getString("params") : "";

            String version = JsonUtil.hasNonNullValue(request, "jsonrpc") ? request.getString("jsonrpc") : "";
            // Requests declaring any other jsonrpc version are dropped without being posted.
            if ("2.0".equals(version)) {
                // Notifications from jsonRPC.notify carry no id, so they arrive with id -1; only
                // requests sent through invoke have a callback that a response can reach.
                int id = JsonUtil.hasNonNullValue(request, "id") ? request.getInt("id") : -1;
                postRequest(id, action, args);
            }

            // Runs for every request that parses, posted or not, so the page queue keeps moving;
            // without it nativeReady would stay false and every later call would wait in the
            // queue.
            evaluateScript("window.jsonRPC.invokeFinish()");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void evaluateScript(String script) {
        if(webView != null) {
            // From API 19 (KITKAT) evaluateJavascript runs the script with no result callback;
            // older versions load a javascript: URL instead. Passed to evaluateJavascript, the
            // javascript: prefix parses as a statement label, so both paths can share the same
            // string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:" + script, null);
            }  else {
                webView.loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * Injects the bridge script once the page progress reaches 100.
     */
    public void onPageProgress(Context context, boolean loadingProgress, int progress) {
        // Injects only on the first report of 100 per load. The script must run before ready(),
        // because ready() calls into window.jsonRPC, which the script defines. ready() registers
        // the NativeReady handler and fires it; with an empty queue this sets nativeReady true. It
        // then fires YixinJSBridgeReady so the page knows it can call invoke.
        if (progress == 100 && !bridgeInjected) {
            bridgeInjected = true;
            if(TextUtils.isEmpty(bridgeScript)) {
                bridgeScript = buildBridgeScript(context);
            }
            evaluateScript(bridgeScript);
            evaluateScript("window.jsonRPC.ready()");
            bridgeInjected = true;
        } else if (progress != 100) {
            // Any other value, such as the first report of a new load, re-arms injection; if the
            // document still holds its bridge, the script's own guard skips redefining it.
            bridgeInjected = false;
        }
    }

    /**
     * Must be called before requests can reach native code or scripts can run; both references are
     * held until detach.
     */
    public void attach(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void triggerEvent(String eventName, JSONObject data) {
        // Fires a DOM event named eventName on document, with data as its detail; for example
        // eventName "pause" and {"a":1} run Trigger('pause',{"a":1}), which reaches listeners
        // added through YixinJSBridge.on.
        evaluateScript("window.jsonRPC.nativeEvent.Trigger('" + eventName + "'," + data.toString() + ")");
    }

    /**
     * Same envelope as sendResponse, but the result is an array; requestId must be the id the
     * RpcCall carried, or onMessage finds no callback and ignores the reply.
     */
    public void sendArrayResponse(JSONArray data, int requestId) {
        try {
            JSONObject response = new JSONObject();
            response.put("jsonrpc", "2.0");
            response.put("id", requestId);
            response.put("result", data);

            evaluateScript("window.jsonRPC.onMessage(" + response.toString() + ")");
        }catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: data {"ok":1} with requestId 3 runs
     * window.jsonRPC.onMessage({"jsonrpc":"2.0","id":3,"result":{"ok":1}}), which calls the
     * success callback stored for id 3 once and then deletes it, so a second reply with the same
     * id is ignored. A -1 id from a notification matches no stored callback.
     */
    public void sendResponse(JSONObject data, int requestId) {
        JSONObject response = new JSONObject();
        try {
            response.put("jsonrpc", "2.0");
            response.put("id", requestId);
            response.put("result", data);

            evaluateScript("window.jsonRPC.onMessage(" + response.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * real logic handle url scheme.
     * if this bridge can handle this url, it's returns true.
     *
     * @param url to be handled url.
     * @return true if this bridge handled this url or false.
     */
    public boolean handleUrl(String url) {
        // Null or empty URLs are not claimed.
        if(TextUtils.isEmpty(url)) {
            return false;
        }

        // Only URLs carrying the dispatch prefix are claimed; any other URL returns false so the
        // caller can handle it. Dispatch finishes synchronously before true is returned.
        boolean processed = url.startsWith(DISPATCH_PREFIX);
        if(processed) {
            dispatchRequest(url);
        }
        return processed;
    }

    /**
     * After this, decoded requests are no longer posted and evaluateScript does nothing, so late
     * responses and events are discarded.
     */
    public void detach() {
        handler = null;
        webView = null;
    }

    /**
     * @return always false.
     */
    public boolean shouldOverrideUrl(String url) {
        return false;
    }
	
	public void triggerEventAndNotify(String eventName) {
        // Dispatches the event with no detail; if no listener for that type was registered through
        // on, the page also notifies native with method "trigger" and params such as
        // {"type":"back"}, because JSON.stringify drops the undefined detail.
        evaluateScript("window.jsonRPC.nativeEvent.Trigger2('" + eventName + "')");
    }

    public void monitorEvent(String eventName) {
        // Fires no event; instead it reports back through a "monitor" notification whether the
        // page registered a listener for the type, for example {"type":"back","monitor":false}.
        evaluateScript("window.jsonRPC.nativeEvent.Trigger3('" + eventName + "')");
    }
	
	public void getWebInfo(String target) {
        // If the page defines window.shareData, it is stringified and sent with target under
        // "getWebInfo"; otherwise the page falls back to parseWebInfo. target is echoed back so
        // native can match the reply to its request.
        evaluateScript("window.jsonRPC.getWebInfo('" + target + "')");
    } 
	
	public void parseWebInfo(String target) {
        // Picks the image from a yixin-share-image meta tag if present, else the largest loaded
        // image wider and taller than 20 pixels whose natural width is at least 20. For example,
        // between images of 30x30 and 100x50 the second wins (900 against 5000). The description
        // comes from a yixin-share-desc meta tag, else the first 100 characters of body text. Both
        // are sent under "parseWebInfo" with target.
        evaluateScript("window.jsonRPC.parseWebInfo('" + target + "')");
    }
	
	public void parseWebInfoEx(String target) {
        // Sends the same image and description, taken through getWebImg and getWebDesc, plus the
        // document's full outerHTML, under "parseWebInfoEx" with target.
        evaluateScript("window.jsonRPC.parseWebInfoEx('" + target + "')");
    }	
	
}
