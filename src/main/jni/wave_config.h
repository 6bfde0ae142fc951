/* The config that the app shares with its server, in native_getList() order:
 * [0], [1] key and IV of CyptoUtils.encode (the app_sign header),
 * [2], [3] key and IV of CyptoUtils.decode (response bodies),
 * [4], [5] upload access key and secret key (UploaderAvatar).
 * The backend stand-in in stubs/ reads this file for the same values. */
#define WAVE_SIGN_KEY "appSignKey012345"
#define WAVE_SIGN_IV "appSignIv0123456"
#define WAVE_BODY_KEY "bodyKey012345678"
#define WAVE_BODY_IV "bodyIv0123456789"
#define WAVE_QINIU_AK "local-access-key"
#define WAVE_QINIU_SK "local-secret-key"
