/**
 * Stand-in for the AWS services the app calls, in one process: TLS on 443 and plain HTTP on 80,
 * reached through a hosts file that sends the AWS names to 127.0.0.1.
 *
 * - DynamoDB (X-Amz-Target DynamoDB_20120810.*) is handed on to dynalite, in memory.
 * - Cognito identity (X-Amz-Target AWSCognitoIdentityService.*): GetId gives a new identity,
 *   GetCredentialsForIdentity hands out the key pair that s3rver accepts (S3RVER/S3RVER).
 * - SNS (Host sns.*): platform endpoints, subscriptions and published messages, in memory.
 *   GET /_standin/sns/published answers the published messages as JSON, for tests.
 * - GET /generate_204 answers 204 with an empty body (the app's connectivity probe).
 * - GET /utc/now answers the current UTC time as one line, yyyy-MM-dd'T'HH:mm:ss+0000 (the time
 *   server www.timeapi.org that the app asks when it dates a comment or a message).
 * - Everything else is S3, handed on to s3rver (files in a temp folder, removed at exit); S3
 *   bodies signed as aws-chunked are decoded first.
 *
 * Usage: node server.js [--schema FILE] [--cert FILE] [--data FILE]
 *   --schema  JSON array of DynamoDB CreateTable bodies, one per table (default: schema.json here;
 *             env AWS_STANDIN_SCHEMA)
 *   --cert    PKCS12 key and certificate for TLS, password "changeit" (default:
 *             ../../target/aws/server.p12; env AWS_STANDIN_CERT)
 *   --data    data file to load at start (env AWS_STANDIN_DATA):
 *             {"tables": {"<TableName>": [item, ...]}, "objects": {"<bucket>/<key>": "<file>"}}
 *             Item values are plain JSON (string S, number N, boolean BOOL, null NULL, array L,
 *             object M); an object with a single key that is a DynamoDB type ({"SS": [...]},
 *             {"N": "1"}, ...) is taken as that attribute value. Object files are relative to the
 *             data file.
 * The bucket okani-offers is always made. "aws stand-in ready" is printed once the data is loaded
 * and both ports listen.
 */
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const https = require('https');
const os = require('os');
const path = require('path');
const { Readable } = require('stream');
const dynalite = require('dynalite');
const S3rver = require('s3rver');

const BUCKET = 'okani-offers';
const SNS_NS = 'http://sns.amazonaws.com/doc/2010-03-31/';

/**
 * Reads "--name value" from the command line, else the environment variable, else the default.
 */
function option(strName, strEnv, strDefault) {
    const nIndex = process.argv.indexOf('--' + strName);
    if (nIndex > 0 && process.argv[nIndex + 1]) {
        return process.argv[nIndex + 1];
    }
    return process.env[strEnv] || strDefault;
}

const strSchemaPath = option('schema', 'AWS_STANDIN_SCHEMA', path.join(__dirname, 'schema.json'));
const strCertPath = option('cert', 'AWS_STANDIN_CERT', path.join(__dirname, '..', '..', 'target', 'aws', 'server.p12'));
const strDataPath = option('data', 'AWS_STANDIN_DATA', '');

const dynamoHandler = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 }).listeners('request')[0];

const strS3Dir = fs.mkdtempSync(path.join(os.tmpdir(), 'aws-stand-in-s3-'));
process.on('exit', () => fs.rmSync(strS3Dir, { recursive: true, force: true }));
['SIGINT', 'SIGTERM'].forEach((strSignal) => process.on(strSignal, () => process.exit(0)));
const s3 = new S3rver({ directory: strS3Dir, silent: true, configureBuckets: [{ name: BUCKET }] });
const s3Handler = s3.callback();

//region Cognito identity

function cognito(strOperation, objBody, res) {
    if (strOperation === 'GetId') {
        return sendJson(res, 200, { IdentityId: 'us-east-1:' + crypto.randomUUID() });
    }
    if (strOperation === 'GetCredentialsForIdentity') {
        return sendJson(res, 200, {
            IdentityId: objBody.IdentityId,
            Credentials: {
                AccessKeyId: 'S3RVER',
                SecretKey: 'S3RVER',
                SessionToken: crypto.randomBytes(32).toString('base64'),
                // Seconds since the epoch: the year 2100.
                Expiration: 4102444800
            }
        });
    }
    sendJson(res, 400, { __type: 'UnknownOperationException', message: 'Unknown operation ' + strOperation });
}

function sendJson(res, nStatus, objBody) {
    res.writeHead(nStatus, { 'Content-Type': 'application/x-amz-json-1.1', 'x-amzn-RequestId': crypto.randomUUID() });
    res.end(JSON.stringify(objBody));
}

//endregion

//region SNS

/** Endpoint ARN to {PlatformApplicationArn, Attributes}. */
const mapEndpoints = new Map();
const lstPublished = [];

class SnsError extends Error {
    constructor(nStatus, strCode, strMessage) {
        super(strMessage);
        this.nStatus = nStatus;
        this.strCode = strCode;
    }
}

function xmlEscape(str) {
    return String(str).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;')
        .replace(/"/g, '&quot;').replace(/'/g, '&apos;');
}

/**
 * Collects a Query-protocol map such as Attributes.entry.1.key / Attributes.entry.1.value.
 */
function queryMap(params, strName) {
    const objMap = {};
    for (let i = 1; params.has(strName + '.entry.' + i + '.key'); i++) {
        objMap[params.get(strName + '.entry.' + i + '.key')] = params.get(strName + '.entry.' + i + '.value');
    }
    return objMap;
}

function required(params, strName) {
    if (!params.get(strName)) {
        throw new SnsError(400, 'InvalidParameter', 'Invalid parameter: ' + strName);
    }
    return params.get(strName);
}

function findEndpoint(strArn) {
    const objEndpoint = mapEndpoints.get(strArn);
    if (!objEndpoint) {
        throw new SnsError(404, 'NotFound', 'Endpoint does not exist');
    }
    return objEndpoint;
}

/**
 * Runs one SNS action and gives the inner XML of its <ActionResult>.
 */
function snsAction(strAction, params) {
    switch (strAction) {
        case 'CreatePlatformEndpoint': {
            const strApplication = required(params, 'PlatformApplicationArn');
            const strToken = required(params, 'Token');
            // The same token on the same application gives back the endpoint it already has.
            for (const [strArn, objEndpoint] of mapEndpoints) {
                if (objEndpoint.PlatformApplicationArn === strApplication && objEndpoint.Attributes.Token === strToken) {
                    return '<EndpointArn>' + xmlEscape(strArn) + '</EndpointArn>';
                }
            }
            const strArn = strApplication.replace(':app/', ':endpoint/') + '/' + crypto.randomUUID();
            const objAttributes = Object.assign({ Enabled: 'true' }, queryMap(params, 'Attributes'), { Token: strToken });
            if (params.get('CustomUserData')) {
                objAttributes.CustomUserData = params.get('CustomUserData');
            }
            mapEndpoints.set(strArn, { PlatformApplicationArn: strApplication, Attributes: objAttributes });
            return '<EndpointArn>' + xmlEscape(strArn) + '</EndpointArn>';
        }
        case 'GetEndpointAttributes': {
            const objAttributes = findEndpoint(required(params, 'EndpointArn')).Attributes;
            return '<Attributes>' + Object.keys(objAttributes).map((strKey) =>
                '<entry><key>' + xmlEscape(strKey) + '</key><value>' + xmlEscape(objAttributes[strKey]) + '</value></entry>'
            ).join('') + '</Attributes>';
        }
        case 'SetEndpointAttributes': {
            const objEndpoint = findEndpoint(required(params, 'EndpointArn'));
            Object.assign(objEndpoint.Attributes, queryMap(params, 'Attributes'));
            return null;
        }
        case 'Subscribe': {
            const strTopic = required(params, 'TopicArn');
            required(params, 'Protocol');
            required(params, 'Endpoint');
            return '<SubscriptionArn>' + xmlEscape(strTopic + ':' + crypto.randomUUID()) + '</SubscriptionArn>';
        }
        case 'Publish': {
            const strTarget = params.get('TargetArn') || '';
            if (strTarget) {
                findEndpoint(strTarget);
            }
            const objMessage = {
                MessageId: crypto.randomUUID(),
                TargetArn: strTarget,
                TopicArn: params.get('TopicArn') || '',
                Subject: params.get('Subject') || '',
                MessageStructure: params.get('MessageStructure') || '',
                Message: required(params, 'Message')
            };
            lstPublished.push(objMessage);
            return '<MessageId>' + objMessage.MessageId + '</MessageId>';
        }
        default:
            throw new SnsError(400, 'InvalidAction', 'Unknown action ' + strAction);
    }
}

function sns(bufBody, req, res) {
    const params = new URLSearchParams(req.method === 'POST' ? bufBody.toString() : req.url.split('?')[1] || '');
    const strAction = params.get('Action') || '';
    const strRequestId = crypto.randomUUID();
    let nStatus = 200;
    let strXml;
    try {
        const strResult = snsAction(strAction, params);
        strXml = '<' + strAction + 'Response xmlns="' + SNS_NS + '">'
            + (strResult === null ? '' : '<' + strAction + 'Result>' + strResult + '</' + strAction + 'Result>')
            + '<ResponseMetadata><RequestId>' + strRequestId + '</RequestId></ResponseMetadata>'
            + '</' + strAction + 'Response>';
    } catch (err) {
        if (!(err instanceof SnsError)) {
            throw err;
        }
        nStatus = err.nStatus;
        strXml = '<ErrorResponse xmlns="' + SNS_NS + '"><Error><Type>Sender</Type><Code>' + err.strCode
            + '</Code><Message>' + xmlEscape(err.message) + '</Message></Error><RequestId>' + strRequestId
            + '</RequestId></ErrorResponse>';
    }
    res.writeHead(nStatus, { 'Content-Type': 'text/xml', 'x-amzn-RequestId': strRequestId });
    res.end('<?xml version="1.0"?>\n' + strXml);
}

//endregion

//region S3

/**
 * Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" repeated, ending
 * with a chunk of size 0.
 */
function decodeChunked(bufBody) {
    const lstParts = [];
    let nPos = 0;
    while (nPos < bufBody.length) {
        const nLineEnd = bufBody.indexOf('\r\n', nPos);
        const nSize = parseInt(bufBody.toString('latin1', nPos, nLineEnd).split(';')[0], 16);
        if (!(nSize > 0)) {
            break;
        }
        lstParts.push(bufBody.subarray(nLineEnd + 2, nLineEnd + 2 + nSize));
        nPos = nLineEnd + 2 + nSize + 2;
    }
    return Buffer.concat(lstParts);
}

function s3Request(bufBody, req, res) {
    const headers = req.headers;
    if (headers['x-amz-content-sha256'] === 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD') {
        const bufDecoded = decodeChunked(bufBody);
        headers['x-amz-content-sha256'] = crypto.createHash('sha256').update(bufDecoded).digest('hex');
        headers['content-length'] = String(bufDecoded.length);
        delete headers['x-amz-decoded-content-length'];
        const strEncoding = (headers['content-encoding'] || '').split(',').map((s) => s.trim())
            .filter((s) => s && s !== 'aws-chunked').join(',');
        if (strEncoding) {
            headers['content-encoding'] = strEncoding;
        } else {
            delete headers['content-encoding'];
        }
        bufBody = bufDecoded;
    }
    s3Handler(asRequest(req, headers, bufBody), res);
}

/**
 * A stream of the read (and for S3 decoded) body that carries the request's own fields, for the
 * handlers that read the body from the request themselves.
 */
function asRequest(req, headers, bufBody) {
    const body = Readable.from([bufBody]);
    return Object.assign(body, { method: req.method, url: req.url, headers: headers, httpVersion: req.httpVersion, socket: req.socket });
}

//endregion

function handle(req, res) {
    const strTarget = req.headers['x-amz-target'] || '';
    const strHost = (req.headers.host || '').split(':')[0];
    const strPath = req.url.split('?')[0];
    const lstChunks = [];
    // A client that gives up (a cancelled task) closes its connection mid-request: the request is
    // dropped, and the server goes on.
    req.on('error', () => {});
    req.on('data', (chunk) => lstChunks.push(chunk));
    req.on('end', () => {
        const bufBody = Buffer.concat(lstChunks);
        if (strTarget.startsWith('DynamoDB_20120810.')) {
            dynamoHandler(asRequest(req, req.headers, bufBody), res);
        } else if (strPath === '/generate_204') {
            // An explicit zero length, as the app reads it (Node sends no length with a 204 by itself).
            res.writeHead(204, { 'Content-Length': '0' });
            res.end();
        } else if (strPath === '/utc/now') {
            res.writeHead(200, { 'Content-Type': 'text/plain' });
            res.end(new Date().toISOString().replace(/\.\d+Z$/, '+0000') + '\n');
        } else if (strPath === '/_standin/sns/published') {
            res.writeHead(200, { 'Content-Type': 'application/json' });
            res.end(JSON.stringify(lstPublished));
        } else if (strTarget.startsWith('AWSCognitoIdentityService.')) {
            cognito(strTarget.split('.')[1], bufBody.length ? JSON.parse(bufBody) : {}, res);
        } else if (strHost.startsWith('sns.')) {
            sns(bufBody, req, res);
        } else {
            s3Request(bufBody, req, res);
        }
    });
}

//region Loading at start

/**
 * Sends a request to this server over plain HTTP and gives the parsed JSON answer.
 */
function selfRequest(objHeaders, strPath, strMethod, body) {
    return new Promise((resolve, reject) => {
        const req = http.request({ host: '127.0.0.1', port: 80, path: strPath, method: strMethod, headers: objHeaders }, (res) => {
            const lstChunks = [];
            res.on('data', (chunk) => lstChunks.push(chunk));
            res.on('end', () => {
                const strBody = Buffer.concat(lstChunks).toString();
                if (res.statusCode >= 300) {
                    reject(new Error(strMethod + ' ' + strPath + ': ' + res.statusCode + ' ' + strBody));
                } else {
                    resolve(strBody ? JSON.parse(strBody) : null);
                }
            });
        });
        req.on('error', reject);
        req.end(body);
    });
}

function dynamo(strOperation, objBody) {
    const strDate = new Date().toISOString().replace(/[-:]|\.\d+/g, '');
    return selfRequest({
        'Content-Type': 'application/x-amz-json-1.0',
        'X-Amz-Target': 'DynamoDB_20120810.' + strOperation,
        'X-Amz-Date': strDate,
        'Authorization': 'AWS4-HMAC-SHA256 Credential=S3RVER/' + strDate.slice(0, 8)
            + '/us-east-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0'
    }, '/', 'POST', JSON.stringify(objBody));
}

const DYNAMO_TYPES = ['S', 'N', 'B', 'SS', 'NS', 'BS', 'M', 'L', 'NULL', 'BOOL'];

/**
 * Turns a plain JSON value into a DynamoDB attribute value (see the data file above).
 */
function toAttribute(value) {
    if (value === null) {
        return { NULL: true };
    }
    if (Array.isArray(value)) {
        return { L: value.map(toAttribute) };
    }
    switch (typeof value) {
        case 'string':
            return { S: value };
        case 'number':
            return { N: String(value) };
        case 'boolean':
            return { BOOL: value };
    }
    const lstKeys = Object.keys(value);
    if (lstKeys.length === 1 && DYNAMO_TYPES.includes(lstKeys[0])) {
        return value;
    }
    return { M: toItem(value) };
}

function toItem(objValue) {
    const objItem = {};
    for (const strKey of Object.keys(objValue)) {
        objItem[strKey] = toAttribute(objValue[strKey]);
    }
    return objItem;
}

async function load() {
    const lstTables = fs.existsSync(strSchemaPath) ? JSON.parse(fs.readFileSync(strSchemaPath, 'utf8')) : [];
    if (!lstTables.length) {
        console.log('no tables: ' + strSchemaPath + ' is missing or empty');
    }
    for (const objTable of lstTables) {
        await dynamo('CreateTable', objTable);
    }
    // Tables turn ACTIVE on a timer, even with no delay.
    for (const objTable of lstTables) {
        while ((await dynamo('DescribeTable', { TableName: objTable.TableName })).Table.TableStatus !== 'ACTIVE') {
            await new Promise((resolve) => setTimeout(resolve, 10));
        }
    }
    await s3.configureBuckets();

    if (!strDataPath) {
        return;
    }
    const objData = JSON.parse(fs.readFileSync(strDataPath, 'utf8'));
    const objTables = objData.tables || {};
    for (const strTable of Object.keys(objTables)) {
        for (const objItem of objTables[strTable]) {
            await dynamo('PutItem', { TableName: strTable, Item: toItem(objItem) });
        }
    }
    const objObjects = objData.objects || {};
    for (const strObject of Object.keys(objObjects)) {
        const bufFile = fs.readFileSync(path.resolve(path.dirname(strDataPath), objObjects[strObject]));
        const strType = { '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.png': 'image/png' }[path.extname(strObject).toLowerCase()]
            || 'application/octet-stream';
        await selfRequest({ 'Host': 's3.amazonaws.com', 'Content-Type': strType, 'Content-Length': bufFile.length },
            '/' + strObject.split('/').map(encodeURIComponent).join('/'), 'PUT', bufFile);
    }
}

//endregion

function listen(server, nPort) {
    return new Promise((resolve, reject) => server.once('error', reject).listen(nPort, '127.0.0.1', resolve));
}

async function main() {
    const objTls = { pfx: fs.readFileSync(strCertPath), passphrase: 'changeit' };
    await listen(http.createServer(handle), 80);
    await load();
    // 443 opens last, so a client that waits for both ports finds the data loaded.
    await listen(https.createServer(objTls, handle), 443);
    console.log('aws stand-in ready');
}

main().catch((err) => {
    console.error(err);
    process.exit(1);
});
