// Page side of the AndroidJsBridge (ExtensionWebView injects this file into every loaded page).
// A call posts {action, message, transactionId}; the app answers with
// ArloExtension.onCallback(transactionId, {result: "success", value} | {result: "error", error}).
// Each call returns a Promise of the value.
(function () {
    if (window.ArloExtension) {
        return;
    }
    var pending = {};
    var lastTransactionId = 0;

    function call(action, message) {
        return new Promise(function (resolve, reject) {
            var transactionId = String(++lastTransactionId);
            pending[transactionId] = {resolve: resolve, reject: reject};
            AndroidJsBridge.postMessage(JSON.stringify({
                action: action,
                message: message || {},
                transactionId: transactionId
            }));
        });
    }

    // A bridge method whose arguments are sent under the parameter names the app declares.
    function method(action, parameterNames) {
        return function () {
            var message = {};
            for (var i = 0; i < parameterNames.length; i++) {
                message[parameterNames[i]] = arguments[i];
            }
            return call(action, message);
        };
    }

    window.ArloExtension = {
        onCallback: function (transactionId, result) {
            var callback = pending[transactionId];
            if (!callback) {
                return;
            }
            delete pending[transactionId];
            if (result.result === "success") {
                callback.resolve(result.value);
            } else {
                callback.reject(new Error(result.error));
            }
        },
        call: call,
        get: function (property) {
            return call("get", {property: property});
        },
        set: function (property, value) {
            return call("set", {property: property, value: value});
        },
        addLogEntry: method("addLogEntry", ["value"]),
        close: method("close", []),
        getAllProperties: method("getAllProperties", []),
        onWebViewLoadComplete: method("onWebViewLoadComplete", ["success", "error"]),
        openKBArticle: method("openKBArticle", ["url"]),
        openChat: method("openChat", ["url"]),
        startSipCall: method("startSipCall", ["url"]),
        openAdaChat: method("openAdaChat", ["dataString"]),
        openDeepConverseChat: method("openDeepConverseChat", ["dataString"]),
        startNetworkScan: method("startNetworkScan", ["dataString"]),
        stopNetworkScan: method("stopNetworkScan", []),
        captureAndSharePhoto: method("captureAndSharePhoto", ["dataString"]),
        startSupportCall: method("startSupportCall", ["dataString"]),
        returnToDashboard: method("returnToDashboard", [])
    };
})();
