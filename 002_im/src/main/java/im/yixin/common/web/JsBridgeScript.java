/*
 * Builds a JavaScript bridge that a WebView page runs to exchange JSON-RPC 2.0 messages with
 * native code. Page calls are queued and sent one at a time. Each is sent as a UTF-8,
 * base64-encoded JSON string inside a prompt() URL. Native code answers by calling
 * jsonRPC.onMessage, and it signals that it can take the next message through invokeFinish or a
 * NativeReady event. Pages can also register document event listeners that native code fires by
 * type, and can ask the script to gather sharing data such as an image URL and a description.
 */
package im.yixin.common.web;

/**
 * Has no state or methods of its own: its only member is the script text in bridgeScript.
 */
public class JsBridgeScript {
    
    /**
     * The script is wrapped in a function that runs at once and returns early when
     * window.YixinJSBridge already exists, so running it twice in one page keeps the first bridge,
     * its queue and its callbacks. YixinEvent is defined only when missing, and builds a bubbling,
     * cancelable 'Event' with detail set on it. At the end, window.jsonRPC gets the whole object.
     * window.YixinJSBridge exposes invoke as jsonRPC.call (request with id and callbacks), call as
     * jsonRPC.notify (no id, no reply), on, off, and emit as nativeEvent.Trigger.
     */
    public static final String bridgeScript = "(function() {\n" +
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
            "        // _setResultIframe \u7684\u521d\u59cb\u5316\n" +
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
            "                if(error_cb) error_cb(response.error);\n" +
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
            "    var nativeEventCb = {};\n" +
            "\n" +
            "    jsonRPC.nativeEvent.on = function(type, cb) {\n" +
            "\n" +
            "        if(!nativeEvent[type]) {// avoid repeat add\n" +
            "            document.addEventListener(type, cb, false);\n" +
            "            nativeEvent[type] = 1;\n" +
            "            nativeEventCb[type] = cb;\n" +
            "        }\n" +
            "    }\n" +
            "\n" +
            "    jsonRPC.nativeEvent.once = function(type, cb) {\n" +
            "        document.addEventListener(type, function handler(e) {\n" +
            "            cb(e);\n" +
            "            document.removeEventListener(type, handler, false);\n" +
            "        }, false);\n" +
            "    }\n" +
            "\n" +
            "    var offOne = jsonRPC.nativeEvent.off = function(type) {\n" +
            "        document.removeEventListener(type, nativeEventCb[type], false);\n" +
            "        delete nativeEventCb[type];\n" +
            "        delete nativeEvent[type];\n" +
            "    }\n" +
            "\n" +
            "    jsonRPC.nativeEvent.off = function(type) {\n" +
            "        if(type !== undefined) {\n" +
            "            offOne(type);\n" +
            "            return;\n" +
            "        }\n" +
            "        for(var key in nativeEvent) {\n" +
            "            offOne(key);\n" +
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
            "    //\u5386\u53f2\u7248\u672c\u517c\u5bb9,\u9700\u4fdd\u7559jsonrpc\u4f7f\u7528\n" +
            "    window.jsonRPC = jsonRPC;\n" +
            "    window.YixinJSBridge.invoke = jsonRPC.call;\n" +
            "    window.YixinJSBridge.call = jsonRPC.notify;\n" +
            "\twindow.YixinJSBridge.on = jsonRPC.nativeEvent.on;\n" +
            "    window.YixinJSBridge.off = jsonRPC.nativeEvent.off;\n" +
            "    window.YixinJSBridge.emit = jsonRPC.nativeEvent.Trigger;\n" +
            "})();";
            
}
