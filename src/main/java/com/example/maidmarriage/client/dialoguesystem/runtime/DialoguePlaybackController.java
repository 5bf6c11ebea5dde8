/*
 * Control surface the player UI drives: after start, it reads the current frame and node id and
 * calls advance or choose until isEnded reports true.
 */
package com.example.maidmarriage.client.dialoguesystem.runtime;

/**
 * 剧情播放器当前依赖的最小控制器契约。
 *
 * UI 层不需要关心“当前谁在运行”，只需要稳定地读取帧视图、推进和发起选择。
 */
public interface DialoguePlaybackController {
    DialogueRuntimeContext runtimeContext();

    void start();

    boolean isEnded();

    String currentNodeId();

    DialogueFrameView currentFrame();

    boolean advance();

    boolean choose(String choiceId);

    void jumpToNodeAndSettle(String nodeId);
}
