-- The CMS tables, made when missing.
create table if not exists cms_object_id (
  id_key varchar2(200) primary key,
  next_id bigint not null
);

create table if not exists cms_category (
  cat_id bigint primary key,
  cat_name varchar2(200),
  display_name varchar2(200),
  cat_desc varchar2(1000),
  cat_picture integer default 0,
  cat_source varchar2(200),
  delete_flag integer default 0,
  site_name varchar2(200)
);

create table if not exists cms_category_tree_map (
  node_id bigint not null,
  parent_id bigint not null,
  root_id bigint not null,
  order_num integer default 0
);

-- one row a value of an attribute of cms_category_attr_map.xml
create table if not exists cms_category_attr (
  cat_id bigint not null,
  template varchar2(200),
  tag varchar2(200)
);

-- document bodies, and attachments as rows whose parent_id is their document
create table if not exists cms_doc_body (
  doc_id bigint primary key,
  content blob,
  content_type varchar2(200),
  content_source varchar2(50),
  parent_id bigint default 0,
  encoding varchar2(50)
);

-- single-valued attributes of documents and attachments; mixfield orders the paged queries
create table if not exists cms_doc_single_attr (
  doc_id bigint primary key,
  title varchar2(500),
  subtitle varchar2(500),
  base_brief varchar2(2000),
  upload_date timestamp,
  state bigint default 0,
  is_delete bigint default 0,
  doc_type bigint default 0,
  title_color varchar2(20),
  title_striking bigint,
  relation varchar2(500),
  mixfield varchar2(40) as (to_char(upload_date, 'YYYYMMDDHH24MISS') || lpad(doc_id, 20, '0'))
);

create table if not exists cms_doc_keyword (
  doc_id bigint not null,
  keyword varchar2(200)
);

create table if not exists cms_doc_category_map (
  doc_id bigint not null,
  cat_id bigint not null
);

create table if not exists cms_test_clob (
  id bigint primary key,
  title varchar2(200),
  nr clob
);
