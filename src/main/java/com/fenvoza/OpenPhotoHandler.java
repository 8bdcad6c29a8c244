/*
 * RPC handler that takes the first argument as a path, appends it to a fixed base URL and passes
 * the full URL to the live view handler's onOpenPhoto.
 */
package com.fenvoza;

import com.garnolix.androidsdk.GarnoLixCallback;

import java.util.List;

public class OpenPhotoHandler implements RpcChannel.RpcHandler {
    public final LiveViewClient photoApi;

    public OpenPhotoHandler(LiveViewClient photoApi) {
        this.photoApi = photoApi;
    }

    @Override
    public void handle(List<Object> args, GarnoLixCallback<List<Object>> response) {
        String link = (String) args.get(0);

        LiveViewClient.getLiveViewHandler(photoApi).onOpenPhoto("https://global.service.example/api" + link);
    }
}
