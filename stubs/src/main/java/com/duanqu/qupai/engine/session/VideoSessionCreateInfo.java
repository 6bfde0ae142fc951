/*
 * Stand-in for the Qupai SDK's com.duanqu.qupai.engine.session.VideoSessionCreateInfo: the recorder
 * settings, built by its Builder and kept by QupaiServiceStandIn.initRecord (the stand-in records
 * nothing, so no setting is read back).
 */
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {

    private float outputDurationLimit;
    private int outputVideoBitrate;
    private float outputDurationMin;
    private boolean hasImporter;
    private String waterMarkPath;
    private int waterMarkPosition;
    private boolean hasEditorPage;
    private int cameraFacing;
    private int beautyProgress;
    private boolean beautySkinOn;

    public static class Builder {

        private final VideoSessionCreateInfo info = new VideoSessionCreateInfo();

        public Builder setOutputDurationLimit(float seconds) {
            info.outputDurationLimit = seconds;
            return this;
        }

        public Builder setOutputVideoBitrate(int bitrate) {
            info.outputVideoBitrate = bitrate;
            return this;
        }

        public Builder setOutputDurationMin(float seconds) {
            info.outputDurationMin = seconds;
            return this;
        }

        public Builder setHasImporter(boolean hasImporter) {
            info.hasImporter = hasImporter;
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            info.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            info.waterMarkPosition = position;
            return this;
        }

        public Builder setHasEditorPage(boolean hasEditorPage) {
            info.hasEditorPage = hasEditorPage;
            return this;
        }

        public Builder setCameraFacing(int facing) {
            info.cameraFacing = facing;
            return this;
        }

        public Builder setBeautyProgress(int progress) {
            info.beautyProgress = progress;
            return this;
        }

        public Builder setBeautySkinOn(boolean on) {
            info.beautySkinOn = on;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return info;
        }
    }
}
