-- solar2-engine tables (Oracle; H2 in MODE=Oracle runs it as is)

-- tasks: in center mode FLOW_ID_ names the flow a task belongs to; VALID_SECOND_ -1 never times out
CREATE TABLE ENGINE_TASK (
    ID_             VARCHAR2(100) NOT NULL,
    FLOW_ID_        VARCHAR2(100),
    TYPE_           VARCHAR2(20)  NOT NULL,
    TITLE_          VARCHAR2(200),
    EXPRESSION_     VARCHAR2(2000),
    RETURN_VALUE_   VARCHAR2(100),
    BUSSINES_ID_    VARCHAR2(200),
    BUSSINES_KEY_   VARCHAR2(200),
    BUSSINES_DESC_  VARCHAR2(500),
    RIGHTS_         VARCHAR2(100),
    VALID_SECOND_   NUMBER(10) DEFAULT -1 NOT NULL,
    OPEN_SECOND_    NUMBER(10) DEFAULT 0 NOT NULL,
    LISTENER_       VARCHAR2(200),
    TASK_LISTENER_  VARCHAR2(200)
);

CREATE TABLE ENGINE_FLOW (
    PROCESS_ID_  VARCHAR2(100) NOT NULL,
    SOURCE_      VARCHAR2(100) NOT NULL,
    TARGET_      VARCHAR2(100) NOT NULL,
    CONDITION_   VARCHAR2(500)
);

-- center mode: a flow id and the process (definition) it runs
CREATE TABLE ENGINE_FLOW_DEF (
    FLOW_ID_  VARCHAR2(100) PRIMARY KEY,
    DEF_ID_   VARCHAR2(100) NOT NULL
);

-- rights of user tasks: candidates (template), the list condition and the prepare condition (SQL templates)
CREATE TABLE ENGINE_TASK_RIGHTS (
    RIGHTS_         VARCHAR2(100) PRIMARY KEY,
    CANDIDATE_      VARCHAR2(500),
    SQL_CONDITION_  VARCHAR2(1000),
    DO_CONDITION_   VARCHAR2(1000)
);

-- live events; CANDIDATE_ is stored as ',u1,u2,'
CREATE TABLE ENGINE_EVENT (
    ID_                 NUMBER(19) PRIMARY KEY,
    PROCESS_ID_         VARCHAR2(100) NOT NULL,
    FLOW_ID_            VARCHAR2(100),
    TASK_ID_            VARCHAR2(100) NOT NULL,
    PARALLEL_ID_        NUMBER(19) DEFAULT 0 NOT NULL,
    LINK_ID_            NUMBER(19) DEFAULT 0 NOT NULL,
    START_OBJECT_       BLOB,
    DONE_OBJECT_        BLOB,
    BUSSINES_ID_        VARCHAR2(200),
    START_DESCRIPTION_  VARCHAR2(500),
    DONE_DESCRIPTION_   VARCHAR2(500),
    CANDIDATE_          VARCHAR2(1000),
    START_USER_         VARCHAR2(100),
    DONE_USER_          VARCHAR2(100),
    DONE_TYPE_          VARCHAR2(50),
    START_DATE_         TIMESTAMP,
    DONE_               NUMBER(1) DEFAULT 0 NOT NULL
);

-- every event, kept when done
CREATE TABLE ENGINE_EVENT_HIS (
    ID_                 NUMBER(19) PRIMARY KEY,
    PROCESS_ID_         VARCHAR2(100) NOT NULL,
    FLOW_ID_            VARCHAR2(100),
    TASK_ID_            VARCHAR2(100) NOT NULL,
    PARALLEL_ID_        NUMBER(19) DEFAULT 0 NOT NULL,
    LINK_ID_            NUMBER(19) DEFAULT 0 NOT NULL,
    START_OBJECT_       BLOB,
    DONE_OBJECT_        BLOB,
    BUSSINES_ID_        VARCHAR2(200),
    START_DESCRIPTION_  VARCHAR2(500),
    DONE_DESCRIPTION_   VARCHAR2(500),
    CANDIDATE_          VARCHAR2(1000),
    START_USER_         VARCHAR2(100),
    DONE_USER_          VARCHAR2(100),
    DONE_TYPE_          VARCHAR2(50),
    START_DATE_         TIMESTAMP,
    DONE_               NUMBER(1) DEFAULT 0 NOT NULL
);

-- parallel gateways: STATUS_ counts the branches still to arrive
CREATE TABLE ENGINE_PARALLEL (
    ID_      NUMBER(19) PRIMARY KEY,
    STATUS_  NUMBER(10) NOT NULL,
    OBJECT_  BLOB
);

-- center mode: business systems, URL_ is host:port
CREATE TABLE ENGINE_CLIENT (
    SERVICE_ID_  VARCHAR2(100) PRIMARY KEY,
    URL_         VARCHAR2(200) NOT NULL
);

CREATE SEQUENCE SEQ_ENGINE_EVENT;
CREATE SEQUENCE SEQ_ENGINE_PARALLEL;
